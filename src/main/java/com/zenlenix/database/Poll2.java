/*
 * Models a poll with its options, per-option vote counts, per-option voter records, the current
 * user's selections and quiz answers, plus three image byte arrays, as a greenDAO entity. The
 * nested PropertyConverter classes turn its list and set fields into JSON text through GsonUtils.
 * Counts and voters are kept in the same order as allOptions: setAllOptions and getCounts fill
 * them with zero entries when empty, and isWinningOption and getOptionPercent read counts by
 * option index against totalVoter. Most list setters clear and refill the existing list instead of
 * replacing it, which matters because the full constructor stores the caller's lists by reference.
 * copy builds a second poll through these same setters.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowPollDao;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.converter.PropertyConverter;

public class Poll2 {

	private byte[] thumbnailBytes;

	private byte[] previewBytes;

	private byte[] imageBytes;

	private Long rowId;

	private String pollId;
	private int ownerId;
	private String desc;
	private boolean voted;
	private boolean anonymous;
	private boolean multipleChoice;
	private boolean ended;
	private boolean showResult;

	/**
	 * Starts as a HashSet, but setMsgKeys and the full constructor can swap in any Set, and copy
	 * leaves both polls holding the same instance.
	 */
	private Set<String> msgKeys = new HashSet<>();

	private List<Option> allOptions = new ArrayList<>();

	/**
	 * Vote count per option, in the same order as allOptions once setAllOptions or getCounts has
	 * filled it.
	 */
	private List<Integer> counts = new ArrayList<>();

	private List<Voter> voters = new ArrayList<>();

	private List<Integer> latestVoters = new ArrayList<>();

	private List<Integer> myVoteOptions = new ArrayList<>();

	private boolean quiz;
	/**
	 * Starts null, unlike the other lists. setCorrectOptions writes it only while it is null or
	 * empty.
	 */
	private List<Integer> correctOptions;
	private String explanation;
	private int voteLimit;
	/**
	 * Denominator for getOptionPercent. When it is 0, every percent and getMaxPercent are 0 and no
	 * option wins.
	 */
	private int totalVoter;
	private boolean hidden;

	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient RowPollDao pollDao;

	/**
	 * An option wins when it has votes and no other option has more.
	 */
	public boolean isWinningOption(Integer optionIndex) {
		// Returns false when there are no counts, the index is past the end, the option has zero
		// votes or nobody has voted.
		if (counts == null || counts.size() == 0 || optionIndex >= counts.size() || counts.get(optionIndex) == 0 || totalVoter == 0) {
			return false;
		}
		// Scans for the highest count. Ties share the same max, so several options can win: counts
		// [3, 5, 5] give max 5, so indexes 1 and 2 win and index 0 does not.
		int max = counts.get(0);
		for (int i = 1; i < counts.size(); i++) {
			if (counts.get(i) >= max) {
				max = counts.get(i);
			}
		}
		return counts.get(optionIndex) == max;
	}

	public boolean isCorrectOption(int index) {
		// Always false for a non-quiz poll, even when correctOptions is set.
		return isQuiz() && correctOptions != null && correctOptions.contains(index);
	}

	public boolean isSelectedWrong(int index) {
		// Needs both the user's own pick and a known answer list, so with correctOptions null
		// neither isSelectedWrong nor isSelectedCorrect is true.
		return isQuiz() && isMyVote(index) && correctOptions != null && !correctOptions.contains(index);
	}

	public boolean isSelectedCorrect(int index) {
		return isQuiz() && isMyVote(index) && correctOptions != null && correctOptions.contains(index);
	}

	public boolean hasVoted() {
		return voted;
	}

	public boolean isMyVote(int index) {
		return myVoteOptions.contains(index);
	}

	/**
	 * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void refresh() {
		if (pollDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		pollDao.refresh(this);
	}

	public void setAllOptions(List<Option> options) {
		// A null argument leaves options, counts and voters untouched.
		if (options == null) return;
		// Refills the existing list in place, so a list returned earlier by getAllOptions, or
		// passed to the full constructor, sees the new options too.
		this.allOptions.clear();
		this.allOptions.addAll(options);

		// Seeds one zero per option only when counts is empty. Existing counts are kept even if
		// their length differs from the new option count. For example, three options with empty
		// counts give [0, 0, 0].
		if (counts.isEmpty()) {
			for (Option option : options) {
				counts.add(0);
			}
		}

		// Likewise seeds one Voter per option, with no users, time 0 and not anonymous, only when
		// voters is empty.
		if (voters.isEmpty()) {
			for (Option option : options) {
				voters.add(new Voter(new ArrayList<>(), 0, false));
			}
		}
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public void setCounts(List<Integer> counts) {
		// Null empties the list instead of storing null, so this setter never leaves counts null.
		if (counts == null) {
			this.counts.clear();
			return;
		}
		this.counts.clear();
		this.counts.addAll(counts);
	}

	public void setShowResult(boolean showResult) {
		this.showResult = showResult;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setEnded(boolean ended) {
		this.ended = ended;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setRowId(Long rowId) {
		this.rowId = rowId;
	}

	public void setLatestVoters(List<Integer> latestVoters) {
		if (latestVoters == null) {
			this.latestVoters.clear();
			return;
		}
		this.latestVoters.clear();
		this.latestVoters.addAll(latestVoters);
	}

	public void setVoteLimit(int voteLimit) {
		this.voteLimit = voteLimit;
	}

	public void setMsgKeys(Set<String> msgKeys) {
		// Stores the given set itself, not a copy, which is why copy shares msgKeys between the
		// two polls.
		this.msgKeys = msgKeys;
	}

	public void setMultipleChoice(boolean multipleChoice) {
		this.multipleChoice = multipleChoice;
	}

	public void setMyVoteOptions(List<Integer> myVoteOptions) {
		// Unlike the other list setters, null swaps in a new empty list, so a list returned
		// earlier by getMyVoteOptions keeps its old contents.
		if (myVoteOptions == null) {
			this.myVoteOptions = new ArrayList<>();
			return;
		}
		this.myVoteOptions.clear();
		this.myVoteOptions.addAll(myVoteOptions);
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * called by internal mechanisms, do not call yourself.
	 */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session clears the DAO reference, so refresh, delete and update throw again.
		pollDao = daoSession != null ? daoSession.getRowPollDao() : null;
	}

	public void setPollId(String pollId) {
		this.pollId = pollId;
	}

	/**
	 * Lists go into the new poll's own lists, but the Option and Voter objects inside them are
	 * shared, and msgKeys and correctOptions are shared references. The three byte arrays and
	 * hidden are not carried over.
	 */
	public Poll2 copy() {
		Poll2 copy = new Poll2();
		copy.setRowId(this.getRowId());
		copy.setPollId(this.getPollId());
		copy.setOwnerId(this.getOwnerId());
		copy.setDesc(this.getDesc());
		copy.setVoted(this.isVoted());
		copy.setAnonymous(this.isAnonymous());

		copy.setMultipleChoice(this.isMultipleChoice());
		// isClosed reads ended, so this copies the ended flag.
		copy.setEnded(this.isClosed());
		copy.setShowResult(this.isShowResult());
		copy.setMsgKeys(this.getMsgKeys());
		// Runs before setCounts and setVoters, so the zero entries it seeds in the new poll are
		// then replaced by the source's counts and voters.
		copy.setAllOptions(this.getAllOptions());
		// getCounts may first append zeros to this poll's own empty counts, so copying can change
		// the source too.
		copy.setCounts(this.getCounts());
		copy.setVoters(this.getVoters());
		copy.setLatestVoters(this.getLatestVoters());
		copy.setMyVoteOptions(this.getMyVoteOptions());
		copy.setTotalVoter(this.getTotalVoter());
		copy.setQuiz(this.isQuiz());
		copy.setCorrectOptions(this.getCorrectOptions());
		copy.setExplanation(this.getExplanation());
		copy.setVoteLimit(this.getVoteLimit());
		return copy;
	}

	public int getTotalVoter() {
		return this.totalVoter;
	}

	public void setTotalVoter(int totalVoter) {
		this.totalVoter = totalVoter;
	}

	public boolean isShowResult() {
		return this.showResult;
	}

	public boolean isVoted() {
		return voted;
	}

	public void setVoted(boolean voted) {
		this.voted = voted;
	}

	public boolean isClosed() {
		return this.ended;
	}

	public Long getRowId() {
		return this.rowId;
	}

	public void setPreviewBytes(byte[] previewBytes) {
		this.previewBytes = previewBytes;
	}

	public void setThumbnailBytes(byte[] thumbnailBytes) {
		this.thumbnailBytes = thumbnailBytes;
	}

	public void setVoters(List<Voter> voters) {
		if (voters == null) {
			this.voters.clear();
			return;
		}
		// Copying before clearing keeps the voters when this poll's own list is passed. A list
		// returned earlier by getVoters sees the change.
		List<Voter> newVoters = new ArrayList<>(voters);
		this.voters.clear();
		this.voters.addAll(newVoters);
	}

	/**
	 * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void delete() {
		if (pollDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		pollDao.delete(this);
	}

	/**
	 * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
	 * Entity must attached to an entity context.
	 */
	public void update() {
		if (pollDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		pollDao.update(this);
	}

	public List<Option> getAllOptions() {
		return this.allOptions;
	}

	public List<Integer> getLatestVoters() {
		return this.latestVoters;
	}

	public float getMaxPercent() {
		float max = 0;
		// With no voters the result is 0 without looking at the counts.
		if (counts == null || totalVoter == 0) {
			return max;
		}

		// Takes the largest capped share. For example, counts [2, 6] with totalVoter 8 give 0.25
		// and 0.75, so the result is 0.75.
		for (int i = 0; i < counts.size(); i++) {
			float percent = getOptionPercent(i);
			max = Math.max(percent, max);
		}
		return max;
	}

	public void setQuiz(boolean quiz) {
		this.quiz = quiz;
	}

	public boolean isQuiz() {
		return this.quiz;
	}

	public int getVoteLimit() {
		return this.voteLimit;
	}

	/**
	 * Returns the last key in the set's iteration order, or an empty string.
	 */
	public String getLastMsgKey() {
		String key = "";
		if (!msgKeys.isEmpty()) {
			// Walks the whole set because a Set gives no direct access to its last element.
			for (String s : msgKeys) {
				key = s;
			}
		}
		return key;
	}

	public Set<String> getMsgKeys() {
		return this.msgKeys;
	}

	public boolean isMultipleChoice() {
		return this.multipleChoice;
	}

	public List<Integer> getMyVoteOptions() {
		return myVoteOptions;
	}

	public boolean isAnonymous() {
		return this.anonymous;
	}

	/**
	 * Keeps the existing correct options once they are set and not empty.
	 */
	public void setCorrectOptions(List<Integer> correctOptions) {
		if (this.correctOptions != null && !this.correctOptions.isEmpty()) {
			return;
		}
		this.correctOptions = correctOptions;
	}

	public List<Integer> getCounts() {
		// Reading counts can write to it: an empty list is filled with one zero per option and
		// kept, so later reads see those zeros.
		if (counts.isEmpty()) {
			for (Option option : allOptions) {
				counts.add(0);
			}
		}
		return this.counts;
	}

	/**
	 * Share of voters for the option, between 0 and 1.
	 */
	public float getOptionPercent(int index) {
		// Negative or out-of-range indexes and a zero totalVoter all give 0, which also keeps the
		// division below from dividing by zero.
		if (index < 0 || counts == null || index >= counts.size() || totalVoter == 0) {
			return 0;
		}

		// Multiplying by 1.0f forces float division, and counts above totalVoter are capped at 1.
		// For example, 3 votes of 4 voters give 0.75, while 5 of 4 give 1.
		return Math.min(1, counts.get(index) * 1.0f / totalVoter);
	}

	public int getOwnerId() {
		return this.ownerId;
	}

	public String getPollId() {
		return this.pollId;
	}

	public byte[] getPreviewBytes() {
		return this.previewBytes;
	}

	public byte[] getThumbnailBytes() {
		return this.thumbnailBytes;
	}

	public boolean isEnded() {
		return this.ended;
	}

	public List<Integer> getCorrectOptions() {
		return this.correctOptions;
	}

	public String getExplanation() {
		return this.explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	public byte[] getImageBytes() {
		return this.imageBytes;
	}

	public List<Voter> getVoters() {
		return this.voters;
	}

	public String getDesc() {
		return this.desc;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	@Override
	public String toString() {
		// Leaves out showResult, correctOptions, explanation, voteLimit, hidden and the byte
		// arrays.
		return "RowPoll{" +
				"id=" + rowId +
				", pollId='" + pollId + '\'' +
				", ownerId=" + ownerId +
				", desc='" + desc + '\'' +
				", voted=" + voted +
				", totalVoter=" + totalVoter +
				", anonymous=" + anonymous +
				", multipleChoice=" + multipleChoice +
				", ended=" + ended +
				", msgKeys=" + msgKeys +
				", allOptions=" + allOptions +
				", counts=" + counts +
				", voters=" + voters +
				", latestVoters=" + latestVoters +
				", myVoteOptions=" + myVoteOptions +
				", quiz=" + quiz +
				'}';
	}

	/**
	 * Keeps the field initializers: an empty HashSet and empty ArrayLists, with correctOptions
	 * null.
	 */
	public Poll2() {
	}

	/**
	 * The lists, set and arrays are kept by reference, not copied. Setters that clear and refill
	 * in place write into the caller's lists, setVoters included.
	 * imageBytes and hidden are not set by this constructor.
	 */
	public Poll2(Long rowId, String pollId, int ownerId, String desc, boolean voted,
			boolean anonymous, boolean multipleChoice, boolean ended, boolean showResult,
			Set<String> msgKeys, List<Option> allOptions, List<Integer> counts, List<Voter> voters,
			List<Integer> latestVoters, List<Integer> myVoteOptions, boolean quiz,
			List<Integer> correctOptions, String explanation, int voteLimit, int totalVoter,
			byte[] thumbnailBytes, byte[] previewBytes) {
		this.rowId = rowId;
		this.pollId = pollId;
		this.ownerId = ownerId;
		this.desc = desc;
		this.voted = voted;
		this.anonymous = anonymous;
		this.multipleChoice = multipleChoice;
		this.ended = ended;
		this.showResult = showResult;
		this.msgKeys = msgKeys;
		this.allOptions = allOptions;
		this.counts = counts;
		this.voters = voters;
		this.latestVoters = latestVoters;
		this.myVoteOptions = myVoteOptions;
		this.quiz = quiz;
		this.correctOptions = correctOptions;
		this.explanation = explanation;
		this.voteLimit = voteLimit;
		this.totalVoter = totalVoter;
		this.thumbnailBytes = thumbnailBytes;
		this.previewBytes = previewBytes;
	}

	/**
	 * Entry in Poll2.voters, one per option when seeded by setAllOptions, holding a users list, a
	 * vote time and an anonymous flag.
	 */
	public static class Voter {
		List<Integer> users;
		long votedAt;
		boolean anonymous;

		public Voter(List<Integer> users, long votedAt, boolean anonymous) {
			// A null list becomes empty, and the given list is copied, so later changes to the
			// caller's list do not reach this Voter. setUsers, in contrast, stores the list as
			// given.
			if (users == null) {
				users = new ArrayList<>();
			}
			this.users = new ArrayList<>(users);
			this.votedAt = votedAt;
			this.anonymous = anonymous;
		}

		public long getVotedAt() {
			return this.votedAt;
		}

		public List<Integer> getUsers() {
			return this.users;
		}

		public boolean isAnonymous() {
			return this.anonymous;
		}

		public void setAnonymous(boolean anonymous) {
			this.anonymous = anonymous;
		}

		public void setVotedAt(long votedAt) {
			this.votedAt = votedAt;
		}

		public void setUsers(List<Integer> users) {
			this.users = users;
		}

		@Override
		public String toString() {
			// Prints only users, not the time or the anonymous flag.
			return "Voters{" +
					"users=" + users +
					'}';
		}

	}

	public static class Option {
		int optionIndex;
		String desc;

		public Option(int optionIndex, String desc) {
			this.optionIndex = optionIndex;
			this.desc = desc;
		}

		public String getDesc() {
			return this.desc;
		}

		public int getOptionIndex() {
			return this.optionIndex;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setOptionIndex(int optionIndex) {
			this.optionIndex = optionIndex;
		}

		@Override
		public String toString() {
			// Prints only desc, not optionIndex.
			return "Option{" +
					"desc='" + desc + '\'' +
					'}';
		}
	}

	/**
	 * Each converter turns one collection field into JSON text for its database column and back
	 * through GsonUtils. The TypeToken carries the element type, which Gson needs to rebuild
	 * Option, Voter or Integer elements instead of generic values.
	 */
	public static class OptionListConverter implements PropertyConverter<List<Option>, String> {
		@Override
		public List<Option> convertToEntityProperty(String databaseValue) {
			return (List<Option>) GsonUtils.fromJsonType(databaseValue, new TypeToken<List<Option>>() {
			}.getType());
		}

		@Override
		public String convertToDatabaseValue(List<Option> entityProperty) {
			return GsonUtils.toJson(entityProperty);
		}
	}

	public static class IntegerListConverter implements PropertyConverter<List<Integer>, String> {
		@Override
		public List<Integer> convertToEntityProperty(String databaseValue) {
			return (List<Integer>) GsonUtils.fromJsonType(databaseValue, new TypeToken<List<Integer>>() {
			}.getType());
		}

		@Override
		public String convertToDatabaseValue(List<Integer> entityProperty) {
			return GsonUtils.toJson(entityProperty);
		}
	}

	public static class StringSetConverter implements PropertyConverter<Set<String>, String> {
		@Override
		public Set<String> convertToEntityProperty(String databaseValue) {
			return (Set<String>) GsonUtils.fromJsonType(databaseValue, new TypeToken<Set<String>>() {
			}.getType());
		}

		@Override
		public String convertToDatabaseValue(Set<String> entityProperty) {
			return GsonUtils.toJson(entityProperty);
		}
	}

	public static class VoterListConverter implements PropertyConverter<List<Voter>, String> {
		@Override
		public List<Voter> convertToEntityProperty(String databaseValue) {
			return (List<Voter>) GsonUtils.fromJsonType(databaseValue, new TypeToken<List<Voter>>() {
			}.getType());
		}

		@Override
		public String convertToDatabaseValue(List<Voter> entityProperty) {
			return GsonUtils.toJson(entityProperty);
		}
	}

}
