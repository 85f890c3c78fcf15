/*
 * Callback interface that receives two integer values and a long progress value.
 */
package app.callback;

public interface ProgressListener {

    void onUpdate(int v, int status, long currentProgress);

}
