package unnamed;

public class AdItem extends BaseModel {
}
