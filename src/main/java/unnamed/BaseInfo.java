package unnamed;

public class BaseInfo extends BaseModel {
}
