package unnamed;

public class ManageAppLoader {
}
