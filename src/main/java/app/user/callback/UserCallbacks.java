/*
 * Groups callback interfaces for user-related results under one holder class. Most pair a success
 * method with an error method, but the error type differs: UserException for the sync, list and
 * fetch callbacks, ResponseException for ActionCallback and ResultCallback, and a plain message
 * string for the register and event listeners. UserInfoCallback and NoArgCallback have no error
 * method.
 */
package app.user.callback;

import com.im.common.CustomException.ResponseException;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;

import java.util.List;

public class UserCallbacks {
  /**
   * Callback for when the user info is loaded.
   */
  public interface UserInfoCallback {
    void onLoaded(UserInfo userInfo);
  }

  public interface NoArgCallback {
    public void execute();
  }

  public interface SyncCallback {
    public void onSynced(long fileId, boolean secured);

    public void onError(UserException e);
  }


  /**
   * Callback for when the user list is loaded.
   */
  public interface UserListCallback {
    public void onSuccess(List<UserInfo> results);

    public void onError(UserException ex);
  }

  /**
   * Callback for when a single user is fetched.
   */
  public interface UserFetchCallback {
    public void onFetched(UserInfo results);

    public void onError(UserException ex);
  }

  public static interface ActionCallback {
    void onSuccess();

    void onError(ResponseException ex);
  }

  /**
   * The type parameter fixes the success payload separately at each use, while errors always
   * arrive as ResponseException.
   */
  public static interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(ResponseException exception);
  }

  public static interface UserRegisterListener {
    /**
     * state is an untyped Object, so receivers must check or cast it themselves.
     */
    void onResult(UserInfo user, Object state);

    void onFailure(String message);
  }

  public static interface UserEventListener {
    void onResult(UserInfo user, Object state);

    void onFailure(String message);
  }

  public static interface UserChangeListener {
    void onAdded(UserInfo info);

    void onRemoved(UserInfo info);
  }
}
