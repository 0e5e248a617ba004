package unnamed;

public class CarouselItem {
}
