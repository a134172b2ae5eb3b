package slider;

/**
 * The way the slide child travels: NORMAL towards the layout's end, INVERSE towards its start.
 */
public enum SlideDirection {
    NORMAL,
    INVERSE
}
