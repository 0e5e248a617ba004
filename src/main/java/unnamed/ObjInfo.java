package unnamed;

public class ObjInfo {
}
