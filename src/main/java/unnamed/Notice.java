package unnamed;

public abstract class Notice {
}
