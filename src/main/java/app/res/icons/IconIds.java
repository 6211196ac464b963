package app.res.icons;

public final class IconIds {
    public static final int[] iconIds = new int[] {
            2130837568,
            2130837586,
            2130837587,
            2130837856,
            2130837953,
            2130837954,
    };
}
