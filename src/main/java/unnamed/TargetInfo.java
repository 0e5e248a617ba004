package unnamed;

public class TargetInfo extends BaseModel {
}
