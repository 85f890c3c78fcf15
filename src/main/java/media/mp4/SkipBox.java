package media.mp4;

import com.welsaza.streaming.i_2;

/**
 * Has no fields or methods; instances hold no state of their own.
 */
public class SkipBox implements i_2 {
}
