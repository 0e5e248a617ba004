package unnamed;

public class StatisticsRecorder {
}
