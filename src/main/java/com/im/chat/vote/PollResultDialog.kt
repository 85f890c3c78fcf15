/*
 * Shows a poll's results in a full-screen dialog whose list is drawn by a PollResultAdapter from a
 * mutable PollState snapshot. The snapshot is built from a Poll2 at construction and rebuilt
 * whenever VotePollManager reports onPollChanged, while group events arriving through the EventBus
 * recompute the set of members who have not voted. Expanding an option row pages through the voter
 * list with listVoters and VotersCallback, collecting ids in voterIds until no page remains, then
 * hands the filled voter group to the adapter. Listeners are registered in onAttachedToWindow and
 * removed in onDetachedFromWindow, and the requesting flag lets only one expansion load run at a
 * time.
 */
package com.im.chat.vote

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.BaseDialog
import com.zenlenix.database.Poll2
import com.zenlenix.utils.EventBus
import com.im.R
import com.im.chat.chatwindow.list.MessageItemModel
import com.im.chat.chatwindow.list.vote.VotePollManager
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.chat.group.model.IMTeam
import com.im.common.network.tcp.ReqManager
import com.im.common.network.tcp.TcpReqObserver
import com.im.common.pbManageCenter.Packet
import com.im.common.view.EmojiAppCompatTextView
import com.im.contact.GroupManager
import com.im.main.CurrentUser
import com.lorrotor.utilities.BaseAndroidUtilities
import im.PollResult
import im.chat.ListVotersResp
import im.chat.VoteReq
import im.notif.NewVoteNotif
import kotlin.math.min

/**
 * Serves both as the adapter's OnExpandListener and as a VotePollManager.PollListener, so row
 * expansions come back into onExpand and whole-poll updates come into onPollChanged.
 */
class PollResultDialog(context: Context, poll: Poll2, private val model: MessageItemModel) :
    BaseDialog(context, R.style.Dialog), PollResultAdapter.OnExpandListener,
    VotePollManager.PollListener {

    private val accountId: Long = CurrentUser.getUserId()
    private var pollResult: PollState
    /**
     * Created on first access in setupView, with this dialog passed in as its expand listener.
     */
    private val adapterLazy = lazy { PollResultAdapter(model, this) }
    private val adapter: PollResultAdapter
        get() = adapterLazy.value

    /**
     * Set while a voter load is in flight and cleared on the last page, on error or on exception;
     * until then onExpand ignores further taps.
     */
    private var requesting = false
    /**
     * One key is shared by all four group subscriptions, and unsubscribing needs the same topic
     * and key pair.
     */
    private val observerKey = EventBus.makeKey(
        PollResultDialog::class.java,
        "registerEventObserver_$accountId"
    )
    private val eventListener = PollEventForwarder(this)
    /**
     * Voter ids gathered across all pages of the current expansion; onExpand clears it before each
     * new load.
     */
    private val voterIds = mutableSetOf<Int>()
    /**
     * Looked up once in init; when null, the unvoted set stays empty and showUnVote is false.
     */
    private var team: IMTeam? = null

    /**
     * Working copy of the poll that the adapter renders; counts and voters are indexed by option
     * position, and unVoteUsers backs the extra row after the last option.
     */
    inner class PollState(
        val pollId: String,
        val desc: String,
        var totalVoter: Int,
        allOptions: List<Poll2.Option>,
        counts: List<Int>,
        voters: List<Poll2.Voter>,
        val isQuiz: Boolean,
        val unVoteUsers: MutableSet<Int>,
        var showUnVote: Boolean
    ) {
        val options: MutableList<Poll2.Option>
        val counts: MutableList<Int>
        val voters: MutableList<Poll2.Voter>

        init {
            // Copies the lists so that later changes to options or counts do not write into the
            // Poll2 that was passed in.
            this.options = ArrayList(allOptions)
            this.counts = counts.toMutableList()
            // Each voter is rebuilt as a new Poll2.Voter, so reassigning votedAt or isAnonymous
            // here leaves the poll's own voter objects untouched.
            this.voters = voters
                .map { Poll2.Voter(it.users, it.votedAt, it.isAnonymous) }
                .toMutableList()
        }

        fun hasUnVoteUsers(): Boolean {
            return showUnVote && unVoteUsers.isNotEmpty()
        }

        fun getPercent(voteIndex: Int): Float {
            // Gives count over total, capped at 1; for example counts[1] = 3 with totalVoter = 4
            // gives 0.75, while 5 out of 4 gives 1. Out-of-range indices and a total of zero give
            // 0.
            return if (voteIndex < 0 || voteIndex >= counts.size || totalVoter == 0) {
                0f
            } else {
                min(1f, (counts[voteIndex].toFloat() * 1f) / totalVoter)
            }
        }

        fun setUnVoteUsers(newUsers: Set<Int>) {
            // Refills the existing set in place, so anything already holding this set sees the new
            // members.
            this.unVoteUsers.clear()
            this.unVoteUsers.addAll(newUsers)
        }
    }

    init {
        // A groupId that is not numeric becomes -1 for the lookup.
        team = GroupManager.getInstance().getGroup(model.accountId.toLong(), model.groupId.toLongOrNull() ?: -1)
        pollResult = PollState(
            poll.pollId,
            poll.desc,
            poll.totalVoter,
            poll.allOptions,
            poll.counts,
            poll.voters,
            poll.isQuiz,
            computeUnVoteUsers(poll.voters),
            (team?.groupType ?: -1) == 0
        )
        setupView(context)
    }

    // Group members minus everyone who voted; votes are only subtracted for group type 0.
    private fun computeUnVoteUsers(voters: List<Poll2.Voter>): MutableSet<Int> {
        // Example: with members 1, 2 and 3 and voters {1} and {3} in group type 0 the result is
        // {2}; in any other group type it is {1, 2, 3}. With no team the set is empty.
        val s = mutableSetOf<Int>()
        team?.run {
            // Member map keys are converted to Int so that they match the ids in voter lists.
            s += members.mapKeys { it.key.toInt() }.keys
        }
        if ((team?.groupType ?: -1) == 0) {
            for (v in voters) {
                s.removeAll(v.users)
            }
        }
        return s
    }

    private fun setupView(context: Context) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_poll_result, null)
        // Tapping the inflated root dismisses the dialog.
        inflate.setOnClickListener { dismiss() }
        setContentView(inflate)
        val container = findViewById<RelativeLayout>(R.id.container)!!
        container.background = GradientDrawable().apply {
            setColor(this@PollResultDialog.context.resources.getColor(R.color.white))
            // Radii come in x,y pairs starting at the top-left corner, so the top two corners are
            // rounded by 12dp and the bottom two stay square.
            cornerRadii = floatArrayOf(
                BaseLayout.getDp12().toFloat(),
                BaseLayout.getDp12().toFloat(),
                BaseLayout.getDp12().toFloat(),
                BaseLayout.getDp12().toFloat(),
                0f,
                0f,
                0f,
                0f
            )
        }
        findViewById<TextView>(R.id.tv_result)!!
            .setText(
                if (pollResult.isQuiz) {
                    R.string.quiz_results
                } else {
                    R.string.vote_result
                }
            )

        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { dismiss() }

        // Must be set before the adapter is attached, because RecyclerView refuses to change
        // stable ids once the adapter has observers.
        adapter.setHasStableIds(true)
        findViewById<RecyclerView>(R.id.recycler_view)!!.apply {
            adapter = this@PollResultDialog.adapter
        }

        findViewById<RecyclerView>(R.id.recycler_view)!!.addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            // Each item gets an 8dp gap below it, and onDraw fills that gap with the gray line
            // color to act as a separator.
            val spacing = BaseAndroidUtilities.dp(8f)
            val paint: Paint by lazy {
                Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    color = this@PollResultDialog.context.resources.getColor(R.color.gray_line)
                }
            }

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.bottom = spacing
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                super.onDraw(c, parent, state)
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    c.drawRect(
                        child.left.toFloat(),
                        child.bottom.toFloat(),
                        child.right.toFloat(),
                        (child.bottom + spacing).toFloat(),
                        paint
                    )
                }
            }
        })
        // Loads the rows before the voter count text is set from the same state.
        adapter.setResult(pollResult)
        refreshVoterText()

        findViewById<EmojiAppCompatTextView>(R.id.tv_title)!!.apply {
            text = pollResult.desc
        }
    }

    private fun handleGroupEvent(event: EventBus.Event) {
        // The three membership events only recompute the unvoted set, while a change of group type
        // also decides again whether that row is shown at all.
        when (event.target) {
            "GROUP-UPDATE-MEMBER",
            "GROUP-PUSH-OTHER-LEAVED",
            "GROUP-PUSH-OTHER-ADDED" -> {
                pollResult.setUnVoteUsers(computeUnVoteUsers(pollResult.voters))
                adapter.setResult(pollResult)
            }
            "GROUP-PUSH-UPDATE-GROUP-TYPE" -> {
                pollResult.showUnVote = (team?.groupType ?: -1) == 0
                pollResult.setUnVoteUsers(computeUnVoteUsers(pollResult.voters))
                adapter.setResult(pollResult)
            }
        }
    }

    /**
     * Handles one page of listVoters for the option at index; when more pages remain it asks for
     * the next one, so a full load is a chain of these callbacks.
     */
    private inner class VotersCallback(
        private val voters: Poll2.Voter,
        private val dialog: PollResultDialog,
        private val index: Int,
        vararg objs: Any?
    ) : TcpReqObserver<ListVotersResp>(true, *objs) {
        override fun onSuccess(resp: ListVotersResp?) {
            if (resp == null) return
            // A single-voter page whose id is already in the list is skipped; larger pages are
            // always added to the set, which removes repeated ids.
            if (resp.votersCount == 1) {
                if (!voters.users.contains(resp.getVoters(0))) {
                    dialog.voterIds += (resp.votersList)
                }
            } else if (resp.votersCount > 1) {
                dialog.voterIds += (resp.votersList)
            }
            // The page offset is kept in votedAt, which loadVotersPage sends as the offset of the
            // next request, and the remaining flag is kept in isAnonymous.
            voters.votedAt = resp.offset
            voters.isAnonymous = resp.hasRemaining

            // requesting stays true while more pages are fetched, so no other expansion can start
            // halfway through.
            if (resp.hasRemaining) {
                dialog.loadVotersPage(index, voters)
            } else {
                dialog.requesting = false
                // All pages are merged into the voter group, and post moves the adapter update
                // onto the RecyclerView's message queue.
                voters.users.addAll(dialog.voterIds)
                dialog.findViewById<RecyclerView>(R.id.recycler_view)!!.post {
                    dialog.adapter.updateVoterGroup(index, voters)
                }
            }
        }

        override fun parseFromPB(msgProtocol: Packet): ListVotersResp =
            ListVotersResp.parseFrom(msgProtocol.content)

        override fun onError(i: Int, msgProtocol: Packet) {
            super.onError(i, msgProtocol)
            dialog.requesting = false
        }

        override fun onException(throwable: Throwable, z: Boolean) {
            super.onException(throwable, z)
            dialog.requesting = false
        }
    }

    /**
     * Requests the page that starts at voters.votedAt; VotersCallback advances that offset after
     * each reply.
     */
    private fun loadVotersPage(index: Int, voters: Poll2.Voter) {
        val req = ReqManager.getInstance(accountId)
        req.listVoters(
            pollResult.pollId, index, voters.votedAt,
            VotersCallback(voters, this@PollResultDialog, index)
        )
    }

    private fun applyPollResult(result: PollResult) {
        // RecyclerView rejects adapter notifications during layout, so the work is posted and
        // tried again afterwards.
        if (findViewById<RecyclerView>(R.id.recycler_view)!!.isComputingLayout) {
            findViewById<RecyclerView>(R.id.recycler_view)!!.post {
                applyPollResult(result)
            }
            return
        }
        pollResult.totalVoter = result.votersTotal
        for (i in 0 until minOf(result.countCount, result.votersCount)) {
            // Expanded rows keep their fully loaded voter list instead of the summary from the
            // result.
            if (adapter.isExpanded(i)) continue
            // A voter entry is replaced only when that option's count has changed.
            if (result.getCount(i) != pollResult.counts[i]) {
                pollResult.counts[i] = result.getCount(i)
                pollResult.voters[i] = Poll2.Voter(
                    result.getVoters(i).usersList,
                    result.getVoters(i).offset,
                    result.getVoters(i).hasRemaining
                )
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun refreshVoterText() {
        // Zero, one and more voters each use their own string, for example 1 maps to vote_cast and
        // 5 maps to vote_cast_s.
        findViewById<TextView>(R.id.tv_voters)!!.text = when (pollResult.totalVoter) {
            0 -> context.getString(R.string.vote_no_one)
            1 -> context.getString(R.string.vote_cast, pollResult.totalVoter)
            else -> context.getString(R.string.vote_cast_s, pollResult.totalVoter)
        }
    }

    private fun applyVoteNotif(notif: NewVoteNotif) {
        if (findViewById<RecyclerView>(R.id.recycler_view)!!.isComputingLayout) {
            findViewById<RecyclerView>(R.id.recycler_view)!!.post {
                applyVoteNotif(notif)
            }
            return
        }
        // A retraction lowers each listed option by one but never below zero; for example a count
        // of 0 stays 0 while the voter is still removed.
        if (notif.retract) {
            for (idx in notif.optionIndexList) {
                pollResult.counts[idx] = (pollResult.counts[idx] - 1).coerceAtLeast(0)
                pollResult.voters[idx].users.remove(notif.getVoter())
            }
        } else {
            for (idx in notif.optionIndexList) {
                val voter = pollResult.voters[idx]
                // A voter who is already listed is skipped, so a repeated notification does not
                // count twice.
                if (voter.users.contains(notif.voter)) {
                    continue
                }
                pollResult.counts[idx] = pollResult.counts[idx] + 1
                // New voters are inserted at the front of the option's list.
                voter.users.add(0, notif.voter)
            }
        }
        // The total comes from the notification rather than being added up from the counts.
        pollResult.totalVoter = notif.votersTotal
        adapter.notifyDataSetChanged()
    }

    override fun onExpand(i: Int) {
        if (requesting) {
            return
        }
        requesting = true
        // The row after the last option lists the members who have not voted.
        if (i == pollResult.voters.size && pollResult.hasUnVoteUsers()) {
            // The unvoted row needs no request, so it is only redrawn and requesting is released
            // at once.
            adapter.notifyItemChanged(i)
            requesting = false
        } else {
            // Cleared here because voterIds is shared by every page of one load.
            voterIds.clear()
            val voters = pollResult.voters[i]
            // A new Voter is passed in so that VotersCallback's writes to votedAt and isAnonymous
            // go to the copy and not to pollResult.voters[i].
            loadVotersPage(i, Poll2.Voter(voters.users, voters.votedAt, voters.isAnonymous))
        }
    }

    override fun getPollId(): String = pollResult.pollId

    override fun onPollChanged(poll: Poll2) {
        // isQuiz is kept from the previous state, while every other field is taken from the new
        // poll.
        pollResult = PollState(
            poll.pollId,
            poll.desc,
            poll.totalVoter,
            poll.allOptions,
            poll.counts,
            poll.voters,
            pollResult.isQuiz,
            computeUnVoteUsers(poll.voters),
            (team?.groupType ?: -1) == 0
        )
        adapter.setResult(pollResult)
        refreshVoterText()
    }

    override fun onVoteSent(rowPoll: Poll2, req: VoteReq) {}

    override fun onVoteUpdated(rowPoll: Poll2, req: VoteReq) {}

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // All four topics use the same key and forwarder, and each is paired with an unsubscribe
        // in onDetachedFromWindow.
        EventBus.getInstance().subscribe(
            "GROUP-UPDATE-MEMBER",
            observerKey,
            false,
            eventListener
        )
        EventBus.getInstance().subscribe(
            "GROUP-PUSH-OTHER-LEAVED",
            observerKey,
            false,
            eventListener
        )
        EventBus.getInstance().subscribe(
            "GROUP-PUSH-OTHER-ADDED",
            observerKey,
            false,
            eventListener
        )
        EventBus.getInstance().subscribe(
            "GROUP-PUSH-UPDATE-GROUP-TYPE",
            observerKey,
            false,
            eventListener
        )
        // Adds this dialog as a listener for onPollChanged; onDetachedFromWindow removes it again.
        VotePollManager.getInstance(accountId).addListenerAsync(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        VotePollManager.getInstance(accountId).removeListenerAsync(this)
        EventBus.getInstance().unsubscribe("GROUP-UPDATE-MEMBER", observerKey)
        EventBus.getInstance().unsubscribe("GROUP-PUSH-OTHER-LEAVED", observerKey)
        EventBus.getInstance().unsubscribe("GROUP-PUSH-OTHER-ADDED", observerKey)
        EventBus.getInstance().unsubscribe("GROUP-PUSH-UPDATE-GROUP-TYPE", observerKey)
    }

    override fun onStart() {
        super.onStart()
        // Without a window the default size and animation are kept.
        val attr = window?.attributes ?: return
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Stretches the window to full screen and uses the bottom-dialog enter and exit animation.
        attr.windowAnimations = R.style.BottomDialogAnimation
        window?.attributes = attr
    }

    override fun getPollKey(): String = VotePollManager.getMessageKey(model.content)

    companion object {
        // Called by PollEventForwarder for each bus event it receives.
        @JvmStatic
        fun dispatchGroupEvent(dialog: PollResultDialog, event: EventBus.Event) {
            dialog.handleGroupEvent(event)
        }
    }
}
