/*
 * TrackExtension with no fields or methods of its own.
 */
package media.mp4;

import com.mp4parser.streaming.TrackExtension;

public class MediaDataBox implements TrackExtension {
}
