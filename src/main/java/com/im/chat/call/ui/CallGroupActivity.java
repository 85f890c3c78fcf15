package com.im.chat.call.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.call.adapter.AVCallGroupAdapter;
import com.im.chat.call.model.Attendee;
import com.im.chat.call.model.RoomInfo;
import com.im.common.activity.DefaultTitleBarBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Represents the activity that shows the active group calls (rooms) of a dialog
 */
public class CallGroupActivity extends AbsCallActivity {

  private RecyclerView recyclerView;

  /**
   * the identification of the dialog in which the video call will take place
   */
  private String dialogId;
  /**
   * The same tag must be used for subscribe and unsubscribe, or the listener stays registered.
   */
  private final String listenerTag = userId + CallGroupActivity.class.getSimpleName();

  private AVCallGroupAdapter adapter;

  /**
   * Entry point for the event listener; rethrows checked exceptions unchecked.
   */
  public static void dispatchMeetingEvent(CallGroupActivity activity, EventBus.Event event) {
    // handleMeetingEvent declares InterruptedException; rethrow lets it escape unwrapped although
    // this method declares nothing.
    try {
      activity.handleMeetingEvent(event);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private void loadActiveMeetings() {
    // The result arrives in requestRoomList.
    CallManager.getInstance().getMeetingService().getMeetingsByDialogId(userId, dialogId, false, this::requestRoomList);
  }

  private void initRecyclerView() {
    ((TextView) getToolbar().findViewById(R.id.tv_toolbar_title)).setText(R.string.av_call_group_call);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item, including the first, gets a dp_10 top gap.
        outRect.top = getBaseContext().getResources().getDimensionPixelSize(R.dimen.dp_10);
      }

      @Override
      public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
      }
    });
    adapter = new AVCallGroupAdapter();
    recyclerView.setAdapter(adapter);
  }

  private void updateAdapterData(List<RoomInfo> roomInfoList) {
    adapter.setRooms(roomInfoList);
  }

  /**
   * Copies the provided rooms, keeping only attendees that are at least calling, and renders them
   * in the view if they differ from the shown ones
   *
   * @param roomInfoList List with the information of the rooms to be rendered or updated, contains the list of summaries of attendees to the room
   */
  private void buildRoomSnapshot(List<RoomInfo> roomInfoList) {
    LogUtils.debug(debugTag, "initData roomInfoList = " + roomInfoList);
    // With nothing shown yet, or a different number of rooms, any result counts as a change.
    boolean isDataChanged = adapter == null || adapter.getRooms() == null || adapter.getRooms().isEmpty()
        || adapter.getRooms().size() != roomInfoList.size();
    if (!isDataChanged) {
      // A shown room stays unchanged only if some new room has the same meeting id, name and
      // attendee count. The first shown room without such a match marks the data as changed.
      for (RoomInfo room : adapter.getRooms()) {
        isDataChanged = true;
        for (RoomInfo newRoom : roomInfoList) {
          if (TextUtils.equals(room.getMeetingId(), newRoom.getMeetingId()) && TextUtils.equals(room.getName(), newRoom.getName())
              && room.getAttendeesSize() == newRoom.getAttendeesSize()) {
            isDataChanged = false;
            break;
          }
        }
        if (isDataChanged) {
          break;
        }
      }
    }

    if (!isDataChanged) {
      return;
    }
    // New lists are built so the adapter does not share them with the source. Attendee objects
    // themselves are reused.
    List<RoomInfo> clonedRoomInfos = new ArrayList<>(roomInfoList.size());
    RoomInfo clonedRoom;
    for (RoomInfo room : roomInfoList) {
      clonedRoom = new RoomInfo(room.getUserId());
      clonedRoom.updateWithRoomInfo(room, true);
      if (room.getAttendees() != null) {
        ArrayList<Attendee> clonedAttendees = new ArrayList<>(room.getAttendees().size());
        for (Attendee attendee : room.getAttendees()) {
          // Drops attendees below CALLING. For example, three attendees of whom one is not yet
          // calling leave two in the copy.
          if (!attendee.isAtLeast(Attendee.Status.CALLING)) {
            continue;
          }
          clonedAttendees.add(attendee);
        }
        clonedRoom.setAttendees(clonedAttendees);
      }
      clonedRoomInfos.add(clonedRoom);
    }
    // Built off the UI thread; the adapter is only updated on the UI thread through the view's
    // queue.
    recyclerView.post(() -> updateAdapterData(clonedRoomInfos));
  }

  /**
   * Hands the received rooms to the call manager, which builds the snapshot to be rendered into the view
   *
   * @param roomInfoList List with basic information/summary of the meetingRoom to be rendered in the view
   */
  private void requestRoomList(List<RoomInfo> roomInfoList) {
    // The snapshot is built on the meeting service rather than on the callback's thread.
    CallManager.getInstance().postToMeetingService(() -> buildRoomSnapshot(roomInfoList));
  }

  private void handleMeetingEvent(EventBus.Event event) throws InterruptedException {
    // String.valueOf turns a null target into "null", so the switch never gets a null.
    switch (String.valueOf(event.target)) {
      case "EVENT_ACTIVE_MEETING_UPDATED":
        loadActiveMeetings();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_av_call_group);
    setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, new DefaultTitleBarBuilder());
    recyclerView = findViewById(com.dorlalor.im.R.id.recycler_view);
    dialogId = getIntent().getStringExtra("extra_dialog_id");
    initRecyclerView();
    loadActiveMeetings();
    // Later updates to active meetings reload the list through this listener.
    EventBus.getInstance().subscribe("EVENT_ACTIVE_MEETING_UPDATED", listenerTag, false, new CallGroupEventListener(this));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getInstance().unsubscribe("EVENT_ACTIVE_MEETING_UPDATED", listenerTag);
    View child;
    // Walks only the children that are currently attached and cancels any Timer kept in a view
    // tag.
    for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
      child = recyclerView.getChildAt(i);
      if (child != null) {
        Object tag = child.getTag();
        if (tag instanceof Timer) {
          ((Timer) tag).cancel();
          child.setTag(null);
        }
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
