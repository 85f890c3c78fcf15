package media.mp4;

import com.welsaza.streaming.i_2;

/**
 * Declares no fields or methods, so instances carry no state.
 */
public class FreeSpaceBox implements i_2 {

}
