/*
 * Keeps one process-wide trail of numeric op codes that records where in the UI an action
 * happened, and turns it into a comma-separated path string for logging and for the analysis
 * table. The trail is a chain of TreeNode objects hanging off the sentinel in pendingTask; ids
 * that isUiNode accepts become LeafNode links, all others BranchNode links, and currentNode is
 * kept at the tail that appendId extends. The append, backtrack, remove and alter methods all walk
 * this chain under one lock and then null cachedPath, so getPath rebuilds and logs the path only
 * after something changed. reset must run first, because it creates the sentinel and logBuffer
 * that the other methods rely on. describeOpCode maps codes to readable labels for the log lines,
 * and reportOpPath appends a final code, reads the path and hands it, with optional item details,
 * to TableAnalysisDao.
 */
package unnamed;

import android.content.Context;

import com.priravan.plugin.framework.BySDKLibInvoke;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state and methods are static, so the whole process shares one trail; there is no instance to
 * create or pass around, and every caller sees the same chain.
 */
public class OpPathLabels {

	/**
	 * Sentinel head of the chain, a LeafNode with id 65536 created by reset. It is never part of
	 * the path string, and the backward search loops stop on reaching it without testing it,
	 * though addNode does compare its id when no other leaf precedes the tail.
	 */
	private static TreeNode pendingTask;
	/**
	 * Tail of the chain, where the next appended node is linked; removals and alterations move it
	 * back to the node they cut at. It may be a LeafNode or a BranchNode, which is why
	 * getCurrentNode does not simply return it.
	 */
	private static TreeNode currentNode;
	/**
	 * Comma-separated record of every id linked in by addNode since the last reset; removals and
	 * alterations do not shorten it. It is created by the first reset and only emptied afterwards,
	 * so addNode needs reset to have run.
	 */
	private static StringBuilder logBuffer;
	/**
	 * Path string last built and stored by getPath or beginBackward, or null when the chain has
	 * changed since. getPath rebuilds and reports only when this is null, so every method that
	 * changes the chain must clear it.
	 */
	private static String cachedPath;
	/**
	 * One-shot flag set by beginBackward; the next call into appendOrBacktrack handles its id as a
	 * backtrack and clears the flag whatever the outcome.
	 */
	private static boolean backwardMode;

	/**
	 * Single monitor guarding the chain, cachedPath and backwardMode. Java monitors are reentrant,
	 * so methods already holding it can call removeToLastUiNode or appendId, which take it again
	 * without blocking.
	 */
	private static Object lock = new Object();

	/**
	 * When false, reportPath logs nothing. reset sets it from Logger.isEnabled, but it is public,
	 * so callers may change it between resets.
	 */
	static public boolean enabled = true;
	/**
	 * Gates the debug lines written after each chain change; reset copies the same
	 * Logger.isEnabled value into it as into enabled.
	 */
	static public boolean logEnabled = true;

	/**
	 * Starts a fresh trail: refreshes both switches from Logger, replaces the sentinel so the
	 * previous chain is no longer reachable from this class, empties the log buffer and clears the
	 * backward flag. It must be called before any append, since addNode writes to logBuffer and
	 * every walk compares against pendingTask.
	 */
	public static void reset() {
		synchronized (lock) {
			// Both switches follow the same Logger setting, so enabled and logEnabled agree right
			// after a reset even if one was changed by a caller before.
			enabled = Logger.isEnabled();
			logEnabled = Logger.isEnabled();
			// 65536 is 0x10000, whose low 16 bits are clear, so the sentinel is a LeafNode like
			// any UI node; describeOpCode gives it the label from its case 65536. currentNode
			// starts on it, so the first append links directly below the sentinel.
			pendingTask = new LeafNode(null, 65536L);
			currentNode = pendingTask;
			// The buffer is reused across resets rather than replaced: the first reset allocates
			// it and later ones empty it in place.
			if (null == logBuffer) {
				logBuffer = new StringBuilder();
			} else {
				logBuffer.delete(0, logBuffer.length());
			}
			// Nulling the cache makes the next getPath build and report the new, empty path
			// instead of returning the string from before the reset.
			cachedPath = null;
			backwardMode = false;
			// Right after the reset the sentinel has no child, so buildPathString yields an empty
			// string and this line shows only the prefix.
			if (logEnabled) {
				Logger.debug("path->" + buildPathString());
			}
		}
	}

	/**
	 * Returns the comma-separated path of ids after the sentinel. The string is cached: the first
	 * call after a change rebuilds it and passes it to reportPath, while repeated calls with no
	 * change in between return the same string without logging again.
	 */
	@BySDKLibInvoke
	public static String getPath() {
		synchronized (lock) {
			// Building and reporting happen together under the lock, so each distinct path is
			// logged once and the logged text matches the cached one. An empty chain caches "",
			// which is non-null, so later calls return it without rebuilding.
			if (null == cachedPath) {
				cachedPath = buildPathString();
				reportCurrentPath();
			}
			return cachedPath;
		}
	}

	/**
	 * Reports whatever cachedPath holds, so callers fill the cache first; getPath and
	 * beginBackward both do so right before calling this.
	 */
	private static void reportCurrentPath() {
		reportPath(cachedPath, null);
	}

	/**
	 * Logs a decoded form of a comma-separated id path: each non-empty token becomes
	 * describeOpCode of its value, then the decimal id, then the hex id in parentheses, then a
	 * comma. Nothing is logged when enabled is false, when path is null, or when no token is
	 * non-empty, as with "". Any exception while decoding, such as from a non-numeric token, is
	 * caught and logged, and the partly built line is dropped.
	 */
	public static void reportPath(String path, String mParamLabel) {
		if (!enabled || null == path) {
			return;
		}
		try {
			StringBuilder builder = new StringBuilder();
			String[] labels = path.split(",");
			// Tokens are handled strictly left to right, so the decoded line lists ids in the same
			// order as the chain, head first.
			for (String label : labels) {
				if (!StringUtils2.isEmpty(label)) {
					// Long.parseLong throws NumberFormatException for a token that is not a
					// decimal long; the catch below then abandons the whole line, including tokens
					// already decoded.
					String code = Long.toHexString(Long.parseLong(label));
					// Padding brings 5-, 6- and 7-digit hex values to eight digits and 11-digit
					// values to twelve, each with a 0x prefix: 1048576 is hex 100000, six digits,
					// and becomes 0x00100000. Values of any other length, such as eight or twelve
					// digits or fewer than five, are appended as bare hex with no prefix.
					if (code.length() == 5) {
						code = "0x000" + code;
					} else if (code.length() == 6) {
						code = "0x00" + code;
					} else if (code.length() == 7 || code.length() == 11) {
						code = "0x0" + code;
					}
					// The label is placed directly before the decimal id with no separator, and a
					// comma follows every entry including the last. describeOpCode receives the
					// full long, so ids above the int range get the labels from its high-bit
					// branch.
					builder.append(describeOpCode(Long.parseLong(label))).append(label).append("(").append(code).append(")").append(",");
				}
			}
			// Only a line with at least one decoded entry is written, and it goes out at info
			// level rather than debug, so it does not depend on logEnabled.
			if (builder.toString().length() > 0) {
				Logger.info("{path->}" + "发送路径 " + builder.toString());
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * Walks child links from the sentinel's first child to the end of the chain and joins the ids
	 * with commas, leaving out the sentinel's own id. Returns "" when nothing follows the
	 * sentinel. It only reads the chain and never writes cachedPath; getPath and beginBackward are
	 * the callers that store its result.
	 */
	private static String buildPathString() {
		TreeNode node = pendingTask.getChild();
		if (null == node) {
			return "";
		}
		StringBuilder pathBuilder = new StringBuilder();
		// The first id is written without a leading comma and each later one is preceded by one,
		// so a chain sentinel, 1048576, 1114113 gives "1048576,1114113".
		pathBuilder.append(node.getId());
		while (null != node.getChild()) {
			node = node.getChild();
			pathBuilder.append(',').append(node.getId());
		}
		return pathBuilder.toString();
	}

	/**
	 * Appends each comma-separated decimal id in order through appendId, so every id gets the same
	 * zero, duplicate, branch-replacement and backward-mode handling as a single append. The first
	 * token that fails Long.valueOf stops the loop: ids before it stay appended and those after it
	 * are dropped. str must not be null, since split is called on it directly. Each appendId takes
	 * the lock on its own, so another thread can interleave changes within the batch.
	 */
	public static void appendIds(String str) {
		String[] nodeIds = str.split(",");
		if (null != nodeIds && nodeIds.length > 0) {
			try {
				for (int i = 0; i < nodeIds.length; i++) {
					// Long.valueOf boxes the parsed value, which is unboxed into appendId's long
					// parameter; a blank token, as from "", or a non-numeric one throws
					// NumberFormatException here and ends the loop.
					appendId(Long.valueOf(nodeIds[i]));
				}
			} catch (NumberFormatException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Public entry point for extending the path by one op code; it always passes true so that
	 * addNode applies the branch-replacement rule.
	 */
	public static void appendId(long id) {
		appendOrBacktrack(id, true);
	}

	/**
	 * Decides, under the lock, what one incoming op code does to the chain. In backward mode,
	 * armed by beginBackward, a UI id rewinds the chain to its latest occurrence instead of being
	 * appended, any other non-zero id is appended normally, and the mode is cleared afterwards.
	 * Outside backward mode the id goes to addNode. Id 0 is refused in both modes and leaves the
	 * chain untouched.
	 */
	private static void appendOrBacktrack(long opCode, boolean checkUiNode) {
		synchronized (lock) {
			if (backwardMode) {
				// Zero is refused before any other test; in this mode the warning is written only
				// when logEnabled is set, and the one-shot flag is still cleared below.
				if (0L == opCode) {
					if (logEnabled) {
						Logger.warn("path->Backward append " + describeOpCode(opCode) + " ignored.");
					}
				} else if (isUiNode(opCode)) {
					// child walks toward the sentinel; parent trails it as the parent of the last
					// LeafNode passed without a match, so a cut there keeps the matched leaf and
					// the branch nodes after it but drops the next leaf onward.
					TreeNode child = currentNode;
					TreeNode parent = currentNode;
					while (child != pendingTask) {
						if (child instanceof LeafNode) {
							// Worked example: chain L1, B1, L2, B2 with currentNode B2 and opCode
							// equal to L1's id. B2 is skipped; L2 does not match, so parent
							// becomes B1; L1 matches, B1's child is cleared and currentNode
							// becomes B1, leaving L1, B1. If the first leaf reached is the match,
							// parent is still currentNode, clearing its child removes nothing, and
							// only the cache is reset.
							if (child.getId() == opCode) {
								parent.setChild((TreeNode) null);
								currentNode = parent;
								cachedPath = null;
								break;
							}
							parent = child.getParent();
						}
						child = child.getParent();
					}
					if (logEnabled) {
						Logger.debug("path->Backward append " + describeOpCode(opCode));
						// The rebuilt string is discarded rather than stored, so cachedPath keeps
						// whatever the branch above left and getPath alone decides whether to
						// rebuild and report.
						buildPathString();
					}
				} else {
					// Non-UI ids in backward mode fall through to an ordinary append, with the
					// same branch-replacement rule as forward mode, and still use up the backward
					// flag.
					addNode(createNode(opCode), checkUiNode);
					if (logEnabled) {
						Logger.debug("path->Backward append " + describeOpCode(opCode));
						buildPathString();
					}
				}
				// Cleared after every outcome above, including the refused zero and an unmatched
				// UI id, so backward mode affects exactly one call.
				backwardMode = false;
			} else {
				if (0L == opCode) {
					// Unlike the backward branch, this warning is written even when logEnabled is
					// false.
					Logger.warn("path->Append " + describeOpCode(opCode) + " ignored.");
				} else {
					// createNode picks LeafNode or BranchNode from the id, and addNode may still
					// drop it as a repeat of the nearest UI id, in which case nothing below
					// changes the cache.
					addNode(createNode(opCode), checkUiNode);
					if (logEnabled) {
						Logger.debug("path->Append " + describeOpCode(opCode));
						buildPathString();
					}
				}
			}
		}
	}

	// UI node ids fit in an int and either have the low 16 bits clear, or lie in the
	// 0x344/0x345/0x346 ranges with the low 8 bits clear.
	private static boolean isUiNode(long id) {
		// Anything above the positive int range, including the codes describeOpCode labels by bits
		// 40-47, is never a UI node and so becomes a BranchNode. Negative values pass this test
		// and go on to the bit checks.
		if (id > 0x7fffffffL) {
			return false;
		}
		// && binds tighter than ||, so the three range tests share the low-byte check while the
		// low-16-bit test stands alone. Examples: 1048576 (0x100000) is a UI id; 1048577
		// (0x100001) is not; 54788352 (0x3440100) is one through the range rule; 54788353
		// (0x3440101) is not. Zero also passes the first test.
		return (id | 0xffffffffffff0000L) == 0xffffffffffff0000L
				|| ((id & 0xffff0000L) == 0x3440000L
				|| (id & 0xffff0000L) == 0x3450000L
				|| (id & 0xffff0000L) == 0x3460000L)
				&& (id | 0xffffffffffffff00L) == 0xffffffffffffff00L;
	}

	/**
	 * Builds a node for an id: LeafNode for UI ids, BranchNode otherwise, with its tag set to
	 * nodeFlag of the id, so 1 for the eight ids nodeFlag lists and -1 for all others. The node is
	 * created with null as its first constructor argument; callers attach it with setChild.
	 */
	private static TreeNode createNode(long id) {
		TreeNode mPathNode;
		if (isUiNode(id)) {
			mPathNode = new LeafNode(null, id);
		} else {
			mPathNode = new BranchNode(null, id);
		}
		mPathNode.setTag(nodeFlag(id));
		return mPathNode;
	}

	/**
	 * Returns 1 for a fixed set of eight ids and -1 for every other id, zero included. alterNode
	 * uses the shared value 1 to treat these eight as interchangeable: altering to one of them
	 * replaces whichever of them sits nearest the tail. Each listed id has its low 16 bits clear,
	 * so each is also a UI id; for example 3145728 is 0x300000 and 1342767104 is 0x50090000.
	 */
	private static long nodeFlag(long id) {
		if (id == 1048576L
				|| id == 3145728L
				|| id == 4194304L
				|| id == 26214400L
				|| id == 7340032L
				|| id == 41943040L
				|| id == 54788096L
				|| id == 1342767104L) {
			return 1L;
		}
		return -1L;
	}

	/**
	 * Links node after currentNode and makes it the new tail, after two rules. A BranchNode
	 * appended while the tail is a BranchNode, with the flag true, first cuts the chain back to
	 * the last LeafNode, so consecutive branch ids replace each other instead of stacking. A
	 * LeafNode whose id equals the nearest preceding leaf is dropped with no change. This method
	 * does not take the lock; its caller holds it.
	 */
	private static void addNode(TreeNode node, boolean isUiNode) {
		if (node instanceof BranchNode) {
			// removeToLastUiNode re-enters the lock already held. If no LeafNode lies between
			// currentNode and the sentinel it returns false and changes nothing, so branch ids
			// appended right after the sentinel do stack. Example: after 1048576 then 1048577,
			// appending 1048578 cuts back to 1048576 and gives "1048576,1048578".
			if (currentNode instanceof BranchNode && isUiNode) {
				removeToLastUiNode();
			}
		} else if (node instanceof LeafNode) {
			TreeNode last = currentNode;
			// The walk stops at the sentinel if no other leaf is found, and the sentinel's own id
			// 65536 is then compared, so appending 65536 to an empty chain is ignored.
			while (pendingTask != last && !(last instanceof LeafNode)) {
				last = last.getParent();
			}
			// Only the nearest leaf is checked, and branch nodes after it do not break the match:
			// with chain 1048576, 1048577, appending 1048576 again is ignored and currentNode
			// stays on 1048577. A UI id seen earlier but not last is appended again, so a chain
			// can hold it twice.
			if (last.getId() == node.getId()) {
				return;
			}
		}
		// Linking and advancing the tail happen together, so currentNode names the node just
		// linked and the next append goes below it.
		currentNode.setChild(node);
		currentNode = node;
		// A comma separates entries only after the first, so the buffer reads like a path, e.g.
		// "1048576,1048577", even though removals never take entries back out.
		if (logBuffer.length() != 0) {
			logBuffer.append(',');
		}
		logBuffer.append(node.getId());
		// Clearing the cache is what makes the next getPath rebuild and log the new path; appends
		// that returned early above leave the cache as it was.
		cachedPath = null;
	}

	/**
	 * Returns the nearest LeafNode at or before currentNode, stopping before the sentinel, or null
	 * if the chain holds no leaf, as when it is empty or has only branch ids. The chain is not
	 * changed; only a debug line is written.
	 */
	public static LeafNode getLastUiNode() {
		synchronized (lock) {
			TreeNode last = currentNode;
			while (pendingTask != last) {
				if (last instanceof LeafNode) {
					if (logEnabled) {
						Logger.debug("path->getLastPathUiNode!");
						buildPathString();
					}
					return (LeafNode) last;
				}
				last = last.getParent();
			}
			if (logEnabled) {
				Logger.debug("path->[X] getLastPathUiNode");
				buildPathString();
			}
			return null;
		}
	}

	/**
	 * Cuts off every node after the nearest LeafNode at or before currentNode, makes that leaf the
	 * tail and returns true; example: chain 1048576, 1048577 becomes 1048576. Returns false with
	 * no change when no leaf other than the sentinel exists. If currentNode is already a leaf
	 * nothing is removed, but cachedPath is still cleared.
	 */
	public static boolean removeToLastUiNode() {
		synchronized (lock) {
			TreeNode last = currentNode;
			while (pendingTask != last) {
				if (last instanceof LeafNode) {
					last.setChild((TreeNode) null);
					currentNode = last;
					cachedPath = null;
					if (logEnabled) {
						Logger.debug("path->RemoveToLastPathUiNode!");
						buildPathString();
					}
					return true;
				}
				last = last.getParent();
			}
			if (logEnabled) {
				Logger.debug("path->[X] RemoveToLastPathUiNode");
				buildPathString();
			}
			return false;
		}
	}

	/**
	 * Arms backward mode for the next appended id and at once builds, caches and reports the
	 * current path, so the logged path is the one before that id is applied. A second call before
	 * any append reports the same path again and leaves the single flag set.
	 */
	public static void beginBackward() {
		synchronized (lock) {
			backwardMode = true;
			cachedPath = buildPathString();
			reportCurrentPath();
		}
	}

	/**
	 * Searches from the first node after the sentinel toward the tail for the first node whose id
	 * equals id, its earliest occurrence. With backward true the match and everything after it are
	 * removed and its parent becomes the tail; with false the match is kept and only what follows
	 * it is removed. Returns false, changing nothing, when id is 0 or not found. Example: on
	 * "1048576,1114112,1114113", removing 1114112 gives "1048576" if backward is true and
	 * "1048576,1114112" if false.
	 */
	public static boolean removeForward(long id, boolean backward) {
		synchronized (lock) {
			if (0L != id) {
				TreeNode child = pendingTask.getChild();
				while (null != child) {
					if (child.getId() == id) {
						if (backward) {
							TreeNode next = child.getParent();
							next.setChild((TreeNode) null);
							currentNode = next;
						} else {
							child.setChild((TreeNode) null);
							currentNode = child;
						}
						cachedPath = null;
						if (logEnabled) {
							Logger.debug("path->" + (backward ? "Remove forward from [" : "Remove forward from (") + describeOpCode(id));
							buildPathString();
						}
						return true;
					}
					// Only ids are compared, so nodes of either kind can match, and later
					// occurrences of the same id are removed together with the first.
					child = child.getChild();
				}
				if (logEnabled) {
					Logger.debug("path->" + (backward ? "[X] Remove forward from [" : "[X] Remove forward from (") + describeOpCode(id));
					buildPathString();
				}
				return false;
			} else {
				if (logEnabled) {
					// Zero is refused before any search; here the warning depends on logEnabled.
					Logger.warn("path->" + (backward ? "Remove forward from [" : "Remove forward from (") + describeOpCode(id) + " ignored.");
				}
				return false;
			}
		}
	}

	/**
	 * Same cut rules as removeForward, but the search starts at currentNode and goes back toward
	 * the sentinel, so it finds the latest occurrence of id rather than the earliest; the sentinel
	 * itself is never tested. Example: on "1048576,3145728,1048576" with backward true, this gives
	 * "1048576,3145728", while removeForward would empty the path.
	 */
	public static boolean removeBackward(long id, boolean backward) {
		synchronized (lock) {
			if (0L != id) {
				TreeNode child = currentNode;
				while (pendingTask != child) {
					// The first match nearest the tail wins; with backward true its parent becomes
					// the tail, with false the match itself does.
					if (child.getId() == id) {
						if (backward) {
							TreeNode next = child.getParent();
							next.setChild((TreeNode) null);
							currentNode = next;
						} else {
							child.setChild((TreeNode) null);
							currentNode = child;
						}
						cachedPath = null;
						if (logEnabled) {
							Logger.debug("path->" + (backward ? "Remove backward to [" : "Remove backward to (") + describeOpCode(id));
							buildPathString();
						}
						return true;
					}
					child = child.getParent();
				}
				if (logEnabled) {
					Logger.debug("path->" + (backward ? "[X] Remove backward to [" : "[X] Remove backward to (") + describeOpCode(id));
					buildPathString();
				}
				return false;
			} else {
				if (logEnabled) {
					Logger.warn("path->" + (backward ? "Remove backward to [" : "Remove backward to (") + describeOpCode(id) + " ignored.");
				}
				return false;
			}
		}
	}

	/**
	 * Replaces the nearest node, searching back from currentNode, whose id equals id with newId.
	 * Equal ids and id 0 return true at once without locking. If no node matches, newId is
	 * appended through appendId and true is returned, even when that append is refused, as for
	 * newId 0. Returns false only when switchChild reports false and newId is 0, in which case the
	 * matched node and everything after it are removed.
	 */
	public static boolean alterNodeValue(int id, int newId) {
		// Returns before taking the lock, so these no-op cases never touch the chain, the cache or
		// the backward flag.
		if (id == newId || id == 0) {
			return true;
		}
		synchronized (lock) {
			// The search stops before the sentinel, so the latest occurrence of id is altered and
			// earlier ones stay.
			TreeNode child = currentNode;
			while (pendingTask != child) {
				if (child.getId() == id) {
					TreeNode parent = child.getParent();
					// The new id is boxed as Integer here, while alterNode passes a Long to the
					// same switchChild. When it reports false, the tail from the matched node on
					// is rebuilt below; when true, only currentNode is moved to the end of the
					// chain.
					if (!parent.switchChild(Integer.valueOf(newId))) {
						if (newId == 0) {
							// A newId of 0 is not turned into a node: the match and its successors
							// are dropped and the parent becomes the tail.
							parent.setChild((TreeNode) null);
							currentNode = parent;
							cachedPath = null;
							if (logEnabled) {
								Logger.warn("path->Alter " + describeOpCode(id) + " to " + describeOpCode(newId) + " ignored.");
								buildPathString();
							}
							return false;
						}
						// The new node replaces the parent's child, so the matched node and
						// everything after it leave the chain. This skips addNode, so neither the
						// repeated-leaf check nor branch replacement applies and logBuffer is not
						// extended. Both assignments happen under the lock, so no other caller
						// sees the gap between them.
						TreeNode node = createNode(newId);
						currentNode = node;
						parent.setChild(node);
					} else {
						// After a successful switchChild the chain below parent may have a
						// different shape, so the tail is found again by following child links to
						// the end.
						TreeNode next = parent;
						while (next.getChild() != null) {
							next = next.getChild();
						}
						currentNode = next;
					}
					cachedPath = null;
					if (logEnabled) {
						Logger.debug("path->Alter " + describeOpCode(id) + " to " + describeOpCode(newId));
						buildPathString();
					}
					return true;
				}
				child = child.getParent();
			}
			if (logEnabled) {
				Logger.debug("path->[?] Alter " + describeOpCode(id) + " to " + describeOpCode(newId));
			}
			// The lock is still held here; appendId takes it again, which the reentrant monitor
			// allows, and backward mode, if armed, is used up by this append.
			appendId(newId);
			return true;
		}
	}

	/**
	 * Groups ids by nodeFlag: an id with flag 1, one of the eight listed there, replaces the
	 * nearest node toward the sentinel whose id also has flag 1, with the same switchChild,
	 * rebuild and tail rules as alterNodeValue. An id with flag -1, or a flag-1 id when no flag-1
	 * node is in the chain, is simply appended through appendId, and true is returned.
	 */
	public static boolean alterNode(long id) {
		// nodeFlag reads only its argument, so it is computed before the lock is taken.
		long flag = nodeFlag(id);
		synchronized (lock) {
			if (-1L != flag) {
				TreeNode child = currentNode;
				while (pendingTask != child) {
					// Example: on "1048576,1114113" with currentNode 1114113, alterNode(3145728)
					// skips 1114113 (flag -1), matches 1048576 (flag 1) and, if switchChild
					// reports false, puts a new 3145728 node in its place, leaving "3145728" with
					// 1114113 gone.
					if (nodeFlag(child.getId()) == flag) {
						TreeNode parent = child.getParent();
						if (!parent.switchChild(Long.valueOf(id))) {
							if (0L == id) {
								parent.setChild((TreeNode) null);
								currentNode = parent;
								cachedPath = null;
								if (logEnabled) {
									Logger.warn("path->Alter " + describeOpCode(id) + " ignored.");
									buildPathString();
								}
								return false;
							}
							// As in alterNodeValue, the fresh node is linked directly under the
							// parent, bypassing addNode and its checks.
							TreeNode node = createNode(id);
							currentNode = node;
							parent.setChild(node);
						} else {
							TreeNode next = parent;
							while (next.getChild() != null) {
								next = next.getChild();
							}
							currentNode = next;
						}
						cachedPath = null;
						if (logEnabled) {
							Logger.debug("path->Alter " + describeOpCode(id));
							buildPathString();
						}
						return true;
					}
					child = child.getParent();
				}
				if (logEnabled) {
					Logger.debug("path->[?] Alter " + describeOpCode(id));
				}
				// A flagged id with no flagged node in the chain is appended normally after the
				// debug line, which is why this path returns true as well.
				appendId(id);
				return true;
			} else {
				// Ids outside the flagged set never alter anything; they take the ordinary append
				// path.
				appendId(id);
				return true;
			}
		}
	}

	/*
	 * The page calls under the other names the code uses: a page appends its id on entry,
	 * removes it on exit, then cuts back to the last UI node and reports the path.
	 */
	public static void record(long id) { appendId(id); }
	/**
	 * These one-argument aliases differ only in name; all go through appendId, so an armed
	 * backward mode is used up by whichever of them is called next.
	 */
	public static void push(long id) { appendId(id); }
	public static void pushLabel(long id) { appendId(id); }
	public static void setLabel(long id) { appendId(id); }
	public static void enter(long id) { appendId(id); }
	public static void enterPage(long id) { appendId(id); }
	public static void enterPath(long id) { appendId(id); }
	public static void addPath(long id) { appendId(id); }
	public static void pushPage(long id) { appendId(id); }
	public static void logEvent(long id) { appendId(id); }
	public static void onEvent(long id) { appendId(id); }
	/**
	 * The pop and exit family routes to removeBackward, cutting at the latest occurrence of id;
	 * the boolean chooses whether the matched node goes too (true) or stays as the new tail
	 * (false).
	 */
	public static boolean pop(long id, boolean backward) { return removeBackward(id, backward); }
	public static boolean popId(long id, boolean backward) { return removeBackward(id, backward); }
	/**
	 * popLabel fixes backward to true, so the matched node is always removed along with what
	 * follows it.
	 */
	public static boolean popLabel(long id) { return removeBackward(id, true); }
	public static boolean popLabels(long id, boolean backward) { return removeBackward(id, backward); }
	/**
	 * This two-argument alterNode overload removes rather than alters: it forwards to
	 * removeBackward, unlike the one-argument alterNode, which replaces flagged nodes.
	 */
	public static boolean alterNode(long id, boolean backward) { return removeBackward(id, backward); }
	public static boolean exit(long id, boolean backward) { return removeBackward(id, backward); }
	public static boolean exitPath(long id, boolean backward) { return removeBackward(id, backward); }
	public static boolean leave(long id, boolean backward) { return removeBackward(id, backward); }
	public static boolean leavePage(long id, boolean backward) { return removeBackward(id, backward); }
	public static boolean removePath(long id, boolean backward) { return removeBackward(id, backward); }
	public static boolean popPage(long id, boolean backward) { return removeBackward(id, backward); }
	public static boolean recordExit(long id, boolean backward) { return removeBackward(id, backward); }
	/**
	 * These all cut the chain back to the nearest UI node and return whether one was found; none
	 * of them builds or reports the path.
	 */
	public static boolean commit() { return removeToLastUiNode(); }
	public static boolean flush() { return removeToLastUiNode(); }
	public static boolean save() { return removeToLastUiNode(); }
	public static boolean resetPath() { return removeToLastUiNode(); }
	public static boolean clearPending() { return removeToLastUiNode(); }
	public static boolean finishPage() { return removeToLastUiNode(); }
	public static boolean flushPaths() { return removeToLastUiNode(); }
	/**
	 * These arm backward mode and report the current path; the chain itself is unchanged until the
	 * next append.
	 */
	public static void sync() { beginBackward(); }
	public static void clear() { beginBackward(); }
	public static void release() { beginBackward(); }
	public static void clearIds() { beginBackward(); }
	public static void clearPage() { beginBackward(); }
	public static void resetPaths() { beginBackward(); }

	/**
	 * addNode(long) is a public overload separate from the private addNode(TreeNode, boolean): a
	 * call with a long argument resolves here and goes through appendId, with its zero and
	 * backward-mode handling.
	 */
	public static void add(long id) { appendId(id); }
	public static void reportOpCode(long id) { appendId(id); }
	public static void addNode(long id) { appendId(id); }
	public static void appendNode(long id) { appendId(id); }
	/**
	 * The two setCurrentNode overloads do different things: the one-argument form replaces a
	 * flagged node through alterNode, the two-argument form cuts back through removeBackward.
	 */
	public static boolean setCurrentNode(long id) { return alterNode(id); }
	public static boolean setCurrentNode(long id, boolean backward) { return removeBackward(id, backward); }
	/**
	 * setRootNode searches from the head rather than the tail, so it cuts at the earliest
	 * occurrence of id.
	 */
	public static boolean setRootNode(long id, boolean backward) { return removeForward(id, backward); }

	/**
	 * Returns the nearest UI node, not the currentNode field, which may be a BranchNode; null when
	 * the chain has no leaf.
	 */
	public static LeafNode getCurrentNode() {
		return getLastUiNode();
	}

	/**
	 * Same lookup as getCurrentNode, including its debug log line.
	 */
	public static LeafNode getLeafNode() {
		return getLastUiNode();
	}

    private static TreeNode n2Node;
    private static StringBuilder sb;

    /**
     * Maps an op code to a label for log lines. Ids above the positive int range are labelled by
     * the byte in bits 40-47, with four values recognised; anything else there returns "". Smaller
     * ids go through a switch of exact codes, and an id with no exact case falls to a second
     * switch on its upper 16 bits that labels two families by their low bits and returns
     * "UNDEFINED = " + id + " " for every other group. Unmatched item indexes inside those two
     * families return "".
     */
    public static String describeOpCode(long id) {

        // The empty default is what comes back for high ids outside the four recognised values and
        // for item indexes the bit-field families below do not cover.
        String detail = "";

        if (id > 2147483647L) {
            // Dynamic tab codes keep their channel in bits 40-47
            long opValue = 0xff0000000000L & id;
            // The mask keeps only bits 40-47, so 4398046511104 is 4 shifted left 40 places and
            // 5497558138880, 6597069766656 and 7696581394432 are 5, 6 and 7 shifted likewise;
            // lower bits of the id do not affect the choice.
            if (opValue == 4398046511104L) {
                detail = "\u9996\u9875\u52a8\u6001\u76f8\u5173tab";
            } else if (opValue == 5497558138880L) {
                detail = "\u5e94\u7528\u52a8\u6001\u76f8\u5173tab";
            } else if (opValue == 6597069766656L) {
                detail = "\u6e38\u620f\u52a8\u6001\u76f8\u5173tab";
            } else if (opValue == 7696581394432L) {
                detail = "\u8d44\u8baf\u52a8\u6001\u76f8\u5173tab";
            }
        } else {
            // The cast keeps the value for ids within the int range; ids below Integer.MIN_VALUE
            // lose their upper bits before matching.
            switch ((int) id) {
                // Zero is the id that appendOrBacktrack, removeForward and removeBackward refuse,
                // and their warnings show this label.
                case 0:
                    detail = "X";
                    break;
                // 65536 (0x10000) is the sentinel id reset places at the head of every chain.
                case 65536:
                    detail = "?";
                    break;
                // 131072 is 0x20000, a UI id by isUiNode; the cases 131073-131100 after it share
                // its upper half (0x20001-0x2001C) and are branch ids.
                case 131072:
                    detail = "launcher";
                    break;
                case 131073:
                    detail = "\u9759\u9ed8\u66f4\u65b0";
                    break;
                case 131074:
                    detail = "\u8f6f\u4ef6\u63a8\u9001\u9759\u9ed8\u4e0b\u8f7d";
                    break;
                case 131075:
                    detail = "\u5f39\u7a97\u5e7f\u544a\u9759\u9ed8\u4e0b\u8f7d";
                    break;
                case 131076:
                    detail = "\u9759\u9ed8\u81ea\u66f4\u65b0";
                    break;
                case 131082:
                    detail = "\u70b9\u51fb\u8fd4\u56de\u5e7f\u544a";
                    break;
                case 131088:
                    detail = "\u9884\u4e0b\u8f7d\u684c\u9762Icon\u89e6\u53d1\u4e0b\u8f7d";
                    break;
                case 131089:
                    detail = "\u9884\u4e0b\u8f7d\u684c\u9762Icon\u7528\u6237\u70b9\u51fb\u5b89\u88c5\u65f6\uff0cAPK\u4e0d\u5b58\u5728\u8fdb\u5165\u8f6f\u4ef6\u8be6\u60c5\u9875";
                    break;
                case 131090:
                    detail = "\u9884\u4e0b\u8f7d\u684c\u9762Icon\u7528\u6237\u70b9\u51fb\u5b89\u88c5\u65f6\uff0cAPK\u5b58\u5728\u8c03\u7528\u5b89\u88c5";
                    break;
                case 131091:
                    detail = "\u9884\u4e0b\u8f7d\u684c\u9762Icon\u7528\u6237\u70b9\u51fb\u5b89\u88c5\u65f6\uff0cAPP\u5b58\u5728\u6253\u5f00\u7a0b\u5e8f";
                    break;
                case 131092:
                    detail = "\u9884\u4e0b\u8f7d\u684c\u9762Icon\u7528\u6237\u70b9\u51fb";
                    break;
                case 131093:
                    detail = "\u88ab\u52a8\u89e6\u53d1\u9759\u9ed8\u4e0b\u8f7d\u5b89\u88c5";
                    break;
                case 131100:
                    detail = "\u70b9\u51fbbanner\u6807\u7b7e";
                    break;
                // 196608 is 0x30000, a UI id; 196609-196620 are its branch ids 0x30001-0x3000C.
                case 196608:
                    detail = "\u901a\u77e5\u680f";
                    break;
                case 196609:
                    detail = "\u63a8\u9001-\u5e7f\u544aOP\u8282\u70b9";
                    break;
                case 196610:
                    detail = "\u63a8\u9001-\u4e13\u9898OP\u8282\u70b9";
                    break;
                case 196611:
                    detail = "\u63a8\u9001-\u8f6f\u4ef6OP\u8282\u70b9";
                    break;
                case 196612:
                    detail = "\u63a8\u9001-\u8f6f\u4ef6\u66f4\u65b0OP\u8282\u70b9";
                    break;
                case 196613:
                    detail = "\u63a8\u9001-\u5e02\u573a\u66f4\u65b0OP\u8282\u70b9";
                    break;
                case 196614:
                    detail = "\u63a8\u9001-\u6d3b\u52a8OP\u8282\u70b9";
                    break;
                case 196615:
                    detail = "\u4e91\u63a8\u9001\u4e0b\u8f7dOP\u8282\u70b9";
                    break;
                case 196616:
                    detail = "\u63a8\u9001-\u5185\u90e8\u6d4f\u89c8\u5668";
                    break;
                case 196617:
                    detail = "\u70b9\u51fb\u901a\u77e5\u680f\u5173\u6ce8\u793c\u5305\u63a8\u9001";
                    break;
                case 196618:
                    detail = "\u70b9\u51fb\u901a\u77e5\u680f\u5173\u6ce8\u5f00\u6d4b\u63a8\u9001";
                    break;
                case 196619:
                    detail = "\u70b9\u51fb\u901a\u77e5\u680f\u5173\u6ce8\u65b0\u670d\u63a8\u9001";
                    break;
                case 196620:
                    detail = "\u70b9\u51fb\u901a\u77e5\u680f\u5173\u6ce8\u6d3b\u52a8\u63a8\u9001";
                    break;
                // 262144 (0x40000) and 327680 (0x50000) have their low 16 bits clear and so are UI
                // ids.
                case 262144:
                    detail = "\u5916\u90e8\u8bbf\u95ee";
                    break;
                case 327680:
                    detail = "\u5185\u7f6e\u6d4f\u89c8\u5668";
                    break;
                case 327681:
                    detail = "\u70b9\u51fb\u5185\u7f6e\u6d4f\u89c8\u5668";
                    break;
                // 1048576 (0x100000) is one of nodeFlag's eight flagged ids, so alterNode can swap
                // it for another of them; the 0x1000xx cases after it are branch ids.
                case 1048576:
                    detail = "\u9996\u9875";
                    break;
                case 1048577:
                    detail = "\u70b9\u51fb\u63a8\u8350TAB";
                    break;
                case 1048578:
                    detail = "\u70b9\u51fb\u6700\u65b0TAB";
                    break;
                case 1048579:
                    detail = "\u70b9\u51fb\u5fc5\u5907TAB";
                    break;
                case 1048581:
                    detail = "\u70b9\u51fb\u5c1d\u9c9cTAB";
                    break;
                // From here most families begin at a UI id with the low 16 bits clear, here
                // 1114112 (0x110000), followed by branch ids counting up from it; a gap in the
                // numbering, such as 1114117, reaches the default branch and returns "UNDEFINED =
                // 1114117 ".
                case 1114112:
                    detail = "\u9996\u9875\u63a8\u8350";
                    break;
                case 1114113:
                    detail = "\u70b9\u51fb\u63a8\u8350\u5217\u8868";
                    break;
                case 1114114:
                    detail = "\u70b9\u51fb\u63a8\u8350\u4e0b\u8f7d";
                    break;
                case 1114115:
                    detail = "\u70b9\u51fb\u63a8\u8350\u66f4\u65b0";
                    break;
                case 1114116:
                    detail = "\u70b9\u51fb\u63a8\u8350\u91cd\u8bd5";
                    break;
                case 1114118:
                    detail = "\u70b9\u51fb\u8f6e\u64ad\u56fe";
                    break;
                case 1114123:
                    detail = "\u70b9\u51fb\u63a8\u8350\u5217\u8868banner\u9879";
                    break;
                case 1114124:
                    detail = "\u70b9\u51fb\u63a8\u8350\u5217\u8868banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 1114125:
                    detail = "\u70b9\u51fb\u63a8\u8350\u5217\u8868banner\u66f4\u65b0\u6309\u94ae";
                    break;
                case 1114126:
                    detail = "\u70b9\u51fb\u63a8\u8350\u5217\u8868banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 1114127:
                    // Several labels, this one included, end with a space, which reportPath places
                    // directly before the decimal id.
                    detail = "\u70b9\u51fb\u63a8\u8350\u5217\u8868banner\u67e5\u770b\u6309\u94ae ";
                    break;
                case 1114130:
                    detail = "\u70b9\u51fb\u63a8\u8350\u5217\u8868\u5feb\u6377\u5165\u53e3 ";
                    break;
                case 1114131:
                    detail = "\u9996\u9875\u60ac\u6d6e\u52a8\u753b ";
                    break;
                case 1114132:
                    detail = "\u70b9\u51fb\u5e95\u90e8\u63a8\u8350\u4f4d ";
                    break;
                case 1114133:
                    detail = "\u70b9\u51fb\u5e95\u90e8\u63a8\u8350\u4f4d\u4e0b\u8f7d ";
                    break;
                case 1114134:
                    detail = "\u70b9\u51fb\u9996\u9875\u63a8\u8350\u5217\u8868\u5931\u8d25\u5237\u65b0\u6309\u94ae ";
                    break;
                // 1245184 is 0x130000; its branch ids run to 1245191, with 1245190 absent and so
                // returned as UNDEFINED.
                case 1245184:
                    detail = "\u9996\u9875\u5fc5\u5907";
                    break;
                case 1245185:
                    detail = "\u70b9\u51fb\u5fc5\u5907\u5217\u8868";
                    break;
                case 1245186:
                    detail = "\u70b9\u51fb\u5fc5\u5907\u4e0b\u8f7d";
                    break;
                case 1245187:
                    detail = "\u70b9\u51fb\u5fc5\u5907\u66f4\u65b0";
                    break;
                case 1245188:
                    detail = "\u70b9\u51fb\u5fc5\u5907\u91cd\u8bd5";
                    break;
                case 1245189:
                    detail = "\u70b9\u51fb\u5fc5\u5907\u5237\u65b0";
                    break;
                case 1245191:
                    detail = "\u70b9\u51fb\u5fc5\u5907\u6587\u5b57\u5feb\u6377\u5165\u53e3";
                    break;
                // 1376256 is 0x150000, with branch ids 0x150001-0x150005.
                case 1376256:
                    detail = "\u4e13\u9898\u8be6\u60c5\u5217\u8868";
                    break;
                case 1376257:
                    detail = "\u70b9\u51fb\u4e13\u9898\u8be6\u60c5\u5217\u8868";
                    break;
                case 1376258:
                    detail = "\u70b9\u51fb\u4e13\u9898\u8be6\u60c5\u4e0b\u8f7d";
                    break;
                case 1376259:
                    detail = "\u70b9\u51fb\u4e13\u9898\u8be6\u60c5\u66f4\u65b0";
                    break;
                case 1376260:
                    detail = "\u70b9\u51fb\u4e13\u9898\u8be6\u60c5\u91cd\u8bd5";
                    break;
                case 1376261:
                    detail = "\u70b9\u51fb\u4e13\u9898\u8be6\u60c5\u5217\u8868\u5237\u65b0";
                    break;
                // 1441792 is 0x160000, with branch ids 0x160001-0x160005.
                case 1441792:
                    detail = "\u6d3b\u52a8\u4e13\u533a";
                    break;
                case 1441793:
                    detail = "\u70b9\u51fb\u6d3b\u52a8\u5217\u8868\u9879";
                    break;
                case 1441794:
                    detail = "\u70b9\u51fb\u6d3b\u52a8\u5217\u8868\u5237\u65b0";
                    break;
                case 1441795:
                    detail = "\u70b9\u51fb\u5168\u90e8\u6d3b\u52a8\u6807\u7b7e\u5217\u8868\u9879";
                    break;
                case 1441796:
                    detail = "\u70b9\u51fb\u70ed\u95e8\u6d3b\u52a8tab";
                    break;
                case 1441797:
                    detail = "\u70b9\u51fb\u6e38\u620f\u9884\u7ea6tab";
                    break;
                // 1507328 is 0x170000; only 1507330 (0x170002) has a branch case, so 1507329
                // reaches the default branch.
                case 1507328:
                    detail = "\u6d3b\u52a8\u9875";
                    break;
                case 1507330:
                    detail = "\u70b9\u51fb\u6d3b\u52a8\u9875";
                    break;
                // 1572864 (0x180000) has no branch cases of its own.
                case 1572864:
                    detail = "\u793c\u5305\u4e13\u533a";
                    break;
                // 1835008 is 0x1C0000; its branch ids run to 1835030, with 1835024 and 1835025
                // absent.
                case 1835008:
                    detail = "\u9996\u9875\u5c1d\u9c9c";
                    break;
                case 1835009:
                    detail = "\u70b9\u51fb\u5c1d\u9c9c\u5feb\u6377\u5165\u53e3";
                    break;
                case 1835010:
                    detail = "\u70b9\u51fb\u52b2\u7206\u6d3b\u52a8\u66f4\u591a";
                    break;
                case 1835011:
                    detail = "\u70b9\u51fb\u52b2\u7206\u6d3b\u52a8";
                    break;
                case 1835012:
                    detail = "\u70b9\u51fb\u62a2\u793c\u5305\u66f4\u591a";
                    break;
                case 1835013:
                    detail = "\u70b9\u51fb\u793c\u5305\u5217\u8868";
                    break;
                case 1835014:
                    detail = "\u70b9\u51fb\u9886\u53d6\u793c\u5305";
                    break;
                case 1835015:
                    detail = "\u70b9\u51fb\u9884\u5b9a\u793c\u5305";
                    break;
                case 1835016:
                    detail = "\u70b9\u51fb\u53d6\u6d88\u9884\u5b9a\u793c\u5305";
                    break;
                case 1835017:
                    detail = "\u70b9\u51fb\u706b\u70ed\u4e13\u9898\u66f4\u591a";
                    break;
                case 1835018:
                    detail = "\u70b9\u51fb\u706b\u70ed\u4e13\u9898";
                    break;
                case 1835019:
                    detail = "\u70b9\u51fb\u706b\u70ed\u4e13\u9898\u56db\u6392icon";
                    break;
                case 1835020:
                    detail = "\u70b9\u51fb\u706b\u70ed\u4e13\u9898icon\u4e0b\u8f7d";
                    break;
                case 1835021:
                    detail = "\u70b9\u51fb\u706b\u70ed\u4e13\u9898icon\u66f4\u65b0";
                    break;
                case 1835022:
                    detail = "\u70b9\u51fb\u6700\u65b0\u9996\u53d1\u66f4\u591a";
                    break;
                case 1835023:
                    detail = "\u70b9\u51fb\u6700\u65b0\u9996\u53d1";
                    break;
                case 1835026:
                    detail = "\u70b9\u51fb\u5b89\u667a\u6c49\u5316\u66f4\u591a";
                    break;
                case 1835027:
                    detail = "\u70b9\u51fb\u5b89\u667a\u6c49\u5316";
                    break;
                case 1835028:
                    detail = "\u70b9\u51fb\u5b89\u667a\u6c49\u5316\u56db\u6392icon";
                    break;
                case 1835029:
                    detail = "\u70b9\u51fb\u5b89\u667a\u6c49\u5316icon\u4e0b\u8f7d";
                    break;
                case 1835030:
                    detail = "\u70b9\u51fb\u5b89\u667a\u6c49\u5316icon\u66f4\u65b0";
                    break;
                // 2031616 is 0x1F0000, with branch ids 0x1F0001-0x1F000C.
                case 2031616:
                    detail = "\u9996\u9875\u98d9\u5347";
                    break;
                case 2031617:
                    detail = "\u70b9\u51fb\u98d9\u5347\u5217\u8868";
                    break;
                case 2031618:
                    detail = "\u70b9\u51fb\u98d9\u5347\u4e0b\u8f7d";
                    break;
                case 2031619:
                    detail = "\u70b9\u51fb\u98d9\u5347\u66f4\u65b0";
                    break;
                case 2031620:
                    detail = "\u70b9\u51fb\u98d9\u5347\u91cd\u8bd5";
                    break;
                case 2031621:
                    detail = "\u70b9\u51fb\u98d9\u5347\u5237\u65b0";
                    break;
                case 2031622:
                    detail = "\u70b9\u51fb\u9996\u9875\u98d9\u5347banner";
                    break;
                case 2031623:
                    detail = "\u70b9\u51fb\u9996\u9875\u98d9\u5347banner\u4e0b\u8f7d";
                    break;
                case 2031624:
                    detail = "\u70b9\u51fb\u9996\u9875\u98d9\u5347banner\u66f4\u65b0";
                    break;
                case 2031625:
                    detail = "\u70b9\u51fb\u9996\u9875\u98d9\u5347banner\u91cd\u8bd5";
                    break;
                case 2031626:
                    detail = "\u70b9\u51fb\u9996\u9875\u98d9\u5347banner\u67e5\u770b";
                    break;
                case 2031627:
                    detail = "\u70b9\u51fb\u9996\u9875\u98d9\u5347banner\u56db\u6392icon";
                    break;
                case 2031628:
                    detail = "\u70b9\u51fb\u9996\u9875\u98d9\u5347\u6587\u5b57\u5feb\u6377\u5165\u53e3";
                    break;
                // 3145728 (0x300000) is flagged by nodeFlag; 3145729-3145731 are branch ids.
                case 3145728:
                    detail = "\u5e94\u7528";
                    break;
                case 3145729:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8";
                    break;
                case 3145730:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u7c7b\u522b";
                    break;
                case 3145731:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884c";
                    break;
                // 3211264 is 0x310000; the 0x32, 0x33, 0x34, 0x35 and 0x36 families that follow
                // repeat the same layout of a UI id followed by branch ids, and 3211275 has no
                // case here.
                case 3211264:
                    detail = "\u5e94\u7528-\u70ed\u95e8";
                    break;
                case 3211265:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8\u5217\u8868";
                    break;
                case 3211266:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8\u4e0b\u8f7d";
                    break;
                case 3211267:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8\u66f4\u65b0";
                    break;
                case 3211268:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8\u91cd\u8bd5";
                    break;
                case 3211269:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8\u5237\u65b0";
                    break;
                case 3211270:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8banner\u9879";
                    break;
                case 3211271:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8banner\u4e0b\u8f7d";
                    break;
                case 3211272:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8banner\u66f4\u65b0";
                    break;
                case 3211273:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8banner\u91cd\u8bd5";
                    break;
                case 3211274:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8banner\u67e5\u770b";
                    break;
                case 3211276:
                    detail = "\u70b9\u51fb\u5e94\u7528\u70ed\u95e8\u8f6e\u64ad\u56fe";
                    break;
                case 3211277:
                    detail = "\u70b9\u51fb\u5e94\u7528\u5feb\u6377\u5165\u53e3";
                    break;
                case 3276800:
                    detail = "\u5e94\u7528-\u7c7b\u522b";
                    break;
                case 3276801:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u7c7b\u522b\u5217\u8868";
                    break;
                case 3276802:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u7c7b\u522b\u6587\u5b57\u5feb\u6377\u5165\u53e3";
                    break;
                case 3276803:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u7c7b\u522b\u5217\u8868\u67d0\u7c7b\u522b\u6807\u7b7e";
                    break;
                case 3342336:
                    detail = "\u67d0\u5e94\u7528\u4e0b\u8f6f\u4ef6\u5217\u8868";
                    break;
                case 3342337:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0TAB";
                    break;
                case 3342338:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70edTAB";
                    break;
                // 3407872 is 0x340000, distinct from the 0x3440000 range that isUiNode treats
                // specially; its branch ids 0x340001-0x34000A follow the ordinary rules.
                case 3407872:
                    detail = "\u5e94\u7528\uff0d\u6700\u65b0";
                    break;
                case 3407873:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0\u5217\u8868";
                    break;
                case 3407874:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0\u4e0b\u8f7d";
                    break;
                case 3407875:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0\u66f4\u65b0";
                    break;
                case 3407876:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0\u91cd\u8bd5";
                    break;
                case 3407877:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0\u5931\u8d25\u5237\u65b0\u6309\u94ae";
                    break;
                case 3407878:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0banner";
                    break;
                case 3407879:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0banner\u4e0b\u8f7d";
                    break;
                case 3407880:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0banner\u66f4\u65b0";
                    break;
                case 3407881:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0banner\u91cd\u8bd5";
                    break;
                case 3407882:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u65b0banner\u67e5\u770b";
                    break;
                case 3473408:
                    detail = "\u5e94\u7528\uff0d\u6700\u70ed";
                    break;
                case 3473409:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70ed\u5217\u8868";
                    break;
                case 3473410:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70ed\u4e0b\u8f7d";
                    break;
                case 3473411:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70ed\u66f4\u65b0";
                    break;
                case 3473412:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70ed\u91cd\u8bd5";
                    break;
                case 3473413:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70ed\u5931\u8d25\u5237\u65b0\u6309\u94ae";
                    break;
                case 3473414:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70edbanner";
                    break;
                case 3473415:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70edbanner\u4e0b\u8f7d";
                    break;
                case 3473416:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70edbanner\u66f4\u65b0";
                    break;
                case 3473417:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70edbanner\u91cd\u8bd5";
                    break;
                case 3473418:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6700\u70edbanner\u67e5\u770b";
                    break;
                case 3538944:
                    detail = "\u5e94\u7528-\u65e5\u6392\u884c";
                    break;
                case 3538945:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884c\u5217\u8868";
                    break;
                case 3538946:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884c\u4e0b\u8f7d";
                    break;
                case 3538947:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884c\u66f4\u65b0";
                    break;
                case 3538948:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884c\u91cd\u8bd5";
                    break;
                case 3538949:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884c\u5237\u65b0";
                    break;
                case 3538950:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884cbanner";
                    break;
                case 3538951:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884cbanner\u4e0b\u8f7d";
                    break;
                case 3538952:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884cbanner\u66f4\u65b0";
                    break;
                case 3538953:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884cbanner\u91cd\u8bd5";
                    break;
                case 3538954:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884cbanner\u67e5\u770b";
                    break;
                case 3538956:
                    detail = "\u70b9\u51fb\u5e94\u7528-\u65e5\u6392\u884c\u6587\u5b57\u5feb\u6377\u5165\u53e3";
                    break;
                // 4194304 (0x400000) is flagged by nodeFlag; its branch cases start at 4194310, so
                // 4194305-4194309 are returned as UNDEFINED.
                case 4194304:
                    detail = "\u6e38\u620f";
                    break;
                case 4194310:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u70b9\u51fb\u7cbe\u9009TAB";
                    break;
                case 4194311:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u70b9\u51fb\u7f51\u6e38TAB";
                    break;
                case 4194312:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u70b9\u51fb\u5355\u673aTAB";
                    break;
                case 4194313:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u70b9\u51fb\u5206\u7c7bTAB";
                    break;
                // 4259840 is 0x410000; 4259851 is missing from its branch ids.
                case 4259840:
                    detail = "\u6e38\u620f-\u70ed\u95e8";
                    break;
                case 4259841:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8\u5217\u8868";
                    break;
                case 4259842:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8\u4e0b\u8f7d";
                    break;
                case 4259843:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8\u66f4\u65b0";
                    break;
                case 4259844:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8\u91cd\u8bd5";
                    break;
                case 4259845:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8\u5237\u65b0";
                    break;
                case 4259846:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8banner";
                    break;
                case 4259847:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8banner\u4e0b\u8f7d";
                    break;
                case 4259848:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8banner\u66f4\u65b0";
                    break;
                case 4259849:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8banner\u91cd\u8bd5";
                    break;
                case 4259850:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8banner\u67e5\u770b";
                    break;
                case 4259852:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8\u6587\u5b57\u5feb\u6377\u5165\u53e3";
                    break;
                case 4259853:
                    detail = "\u70b9\u51fb\u6e38\u620f\u70ed\u95e8\u8f6e\u64ad\u56fe";
                    break;
                case 4325376:
                    detail = "\u6e38\u620f-\u7c7b\u522b";
                    break;
                case 4325377:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u7c7b\u522b\u5217\u8868";
                    break;
                case 4325378:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u7c7b\u522b\u4e0b\u7684\u6587\u5b57\u5feb\u6377\u5165\u53e3";
                    break;
                case 4325379:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u7c7b\u522b\u4e0b\u7684\u7c7b\u522b\u5217\u8868\u67d0\u7c7b\u522b\u6807\u7b7e";
                    break;
                case 4390912:
                    detail = "\u6e38\u620f\u7c7b\u522b\u4e0b\u8f6f\u4ef6\u5217\u8868";
                    break;
                case 4390913:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0TAB";
                    break;
                case 4390914:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70edTAB";
                    break;
                case 4456448:
                    detail = "\u6e38\u620f-\u6700\u65b0";
                    break;
                case 4456449:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0\u5217\u8868";
                    break;
                case 4456450:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0\u4e0b\u8f7d";
                    break;
                case 4456451:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0\u66f4\u65b0";
                    break;
                case 4456452:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0\u91cd\u8bd5";
                    break;
                case 4456453:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0\u5237\u65b0";
                    break;
                case 4456454:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0banner";
                    break;
                case 4456455:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0banner\u4e0b\u8f7d";
                    break;
                case 4456456:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0banner\u66f4\u65b0";
                    break;
                case 4456457:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0banner\u91cd\u8bd5";
                    break;
                case 4456458:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u65b0banner\u67e5\u770b";
                    break;
                case 4521984:
                    detail = "\u6e38\u620f-\u6700\u70ed";
                    break;
                case 4521985:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70ed\u5217\u8868";
                    break;
                case 4521986:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70ed\u4e0b\u8f7d";
                    break;
                case 4521987:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70ed\u66f4\u65b0";
                    break;
                case 4521988:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70ed\u91cd\u8bd5";
                    break;
                case 4521989:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70ed\u5237\u65b0";
                    break;
                case 4521990:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70edbanner";
                    break;
                case 4521991:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70edbanner\u4e0b\u8f7d";
                    break;
                case 4521992:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70edbanner\u66f4\u65b0";
                    break;
                case 4521993:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70edbanner\u91cd\u8bd5";
                    break;
                case 4521994:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6700\u70edbanner\u67e5\u770b";
                    break;
                // 4784128 (0x490000) and 4849664 (0x4A0000) are UI ids with no branch cases.
                case 4784128:
                    detail = "\u793c\u5305\u8be6\u60c5";
                    break;
                case 4849664:
                    detail = "\u66f4\u591a\u793c\u5305";
                    break;
                // 4915200 is 0x4B0000; its branch cases start at 0x4B0007.
                case 4915200:
                    detail = "\u5355\u673aTAB";
                    break;
                case 4915207:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u5355\u673a\u5217\u8868\u9879";
                    break;
                case 4915208:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u5355\u673a\u5217\u8868\u4e0b\u8f7d\u6309\u94ae ";
                    break;
                case 4915209:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u5355\u673a\u5217\u8868\u66f4\u65b0\u6309\u94ae";
                    break;
                case 4915210:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u5355\u673a\u5217\u8868\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 4915211:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u5355\u673a\u5217\u8868\u5931\u8d25\u5237\u65b0\u6309\u94ae";
                    break;
                case 4915212:
                    detail = "\u70b9\u51fb\u6e38\u620f\u5355\u673a\u5217\u8868banner\u9879";
                    break;
                case 4915213:
                    detail = "\u70b9\u51fb\u6e38\u620f\u5355\u673a\u5217\u8868banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 4915214:
                    detail = "\u70b9\u51fb\u6e38\u620f\u5355\u673a\u5217\u8868banner\u66f4\u65b0\u6309\u94ae";
                    break;
                case 4915215:
                    detail = "\u70b9\u51fb\u6e38\u620f\u5355\u673a\u5217\u8868banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 4915216:
                    detail = "\u70b9\u51fb\u6e38\u620f\u5355\u673a\u5217\u8868banner\u67e5\u770b\u6309\u94ae";
                    break;
                // 4980736 is 0x4C0000, with branch ids 0x4C0001-0x4C000A.
                case 4980736:
                    detail = "\u7f51\u6e38TAB";
                    break;
                case 4980737:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u70b9\u51fb\u7f51\u6e38\u5217\u8868\u9879";
                    break;
                case 4980738:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u7f51\u6e38\u5217\u8868\u4e0b\u8f7d\u6309\u94ae ";
                    break;
                case 4980739:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u7f51\u6e38\u5217\u8868\u66f4\u65b0\u6309\u94ae";
                    break;
                case 4980740:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u7f51\u6e38\u5217\u8868\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 4980741:
                    detail = "\u70b9\u51fb\u6e38\u620f-\u7f51\u6e38\u5217\u8868\u5931\u8d25\u5237\u65b0\u6309\u94ae";
                    break;
                case 4980742:
                    detail = "\u70b9\u51fb\u6e38\u620f\u7f51\u6e38\u5217\u8868banner\u9879";
                    break;
                case 4980743:
                    detail = "\u70b9\u51fb\u6e38\u620f\u7f51\u6e38\u5217\u8868banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 4980744:
                    detail = "\u70b9\u51fb\u6e38\u620f\u7f51\u6e38\u5217\u8868banner\u66f4\u65b0\u6309\u94ae";
                    break;
                case 4980745:
                    detail = "\u70b9\u51fb\u6e38\u620f\u7f51\u6e38\u5217\u8868banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 4980746:
                    detail = "\u70b9\u51fb\u6e38\u620f\u7f51\u6e38\u5217\u8868banner\u67e5\u770b\u6309\u94ae";
                    break;
                // 5046273 is 0x4D0001; 0x4D0000 itself has no case and would be returned as
                // UNDEFINED. Every 0x4Dxxxx id here has non-zero low 16 bits and lies outside the
                // 0x344-0x346 ranges, so each is a branch id.
                case 5046273:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e00\u4e2aTAB";
                    break;
                case 5046274:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e8c\u4e2aTAB";
                    break;
                case 5046275:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e09\u4e2aTAB";
                    break;
                case 5046276:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u56db\u4e2aTAB";
                    break;
                case 5046277:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u6587\u5b57\u94fe";
                    break;
                // 5050369 is 0x4D1001; the blocks at 0x4D1xxx, 0x4D2xxx, 0x4D3xxx and 0x4D4xxx
                // each run from 0x...001 to 0x...005.
                case 5050369:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e00\u4e2aTAB\u5217\u8868";
                    break;
                case 5050370:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e00\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 5050371:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e00\u4e2aTAB\u66f4\u65b0";
                    break;
                case 5050372:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e00\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 5050373:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e00\u4e2aTAB\u5237\u65b0";
                    break;
                case 5054465:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e8c\u4e2aTAB\u5217\u8868";
                    break;
                case 5054466:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e8c\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 5054467:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e8c\u4e2aTAB\u66f4\u65b0";
                    break;
                case 5054468:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e8c\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 5054469:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e8c\u4e2aTAB\u5237\u65b0";
                    break;
                case 5058561:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e09\u4e2aTAB\u5217\u8868";
                    break;
                case 5058562:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e09\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 5058563:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e09\u4e2aTAB\u66f4\u65b0";
                    break;
                case 5058564:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e09\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 5058565:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u4e09\u4e2aTAB\u5237\u65b0";
                    break;
                case 5062657:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u56db\u4e2aTAB\u5217\u8868";
                    break;
                case 5062658:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u56db\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 5062659:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u56db\u4e2aTAB\u66f4\u65b0";
                    break;
                case 5062660:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u56db\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 5062661:
                    detail = "\u70b9\u51fb\u5355\u673a\u699c\u5355\u7b2c\u56db\u4e2aTAB\u5237\u65b0";
                    break;
                // 5111809 is 0x4E0001, and the blocks from 5115905 (0x4E1001) follow the same
                // layout as the 0x4D family above.
                case 5111809:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e00\u4e2aTAB";
                    break;
                case 5111810:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e8c\u4e2aTAB";
                    break;
                case 5111811:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e09\u4e2aTAB";
                    break;
                case 5111812:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u56db\u4e2aTAB";
                    break;
                case 5111813:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u6587\u5b57\u94fe";
                    break;
                case 5115905:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e00\u4e2aTAB\u5217\u8868";
                    break;
                case 5115906:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e00\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 5115907:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e00\u4e2aTAB\u66f4\u65b0";
                    break;
                case 5115908:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e00\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 5115909:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e00\u4e2aTAB\u5237\u65b0";
                    break;
                case 5120001:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e8c\u4e2aTAB\u5217\u8868";
                    break;
                case 5120002:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e8c\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 5120003:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e8c\u4e2aTAB\u66f4\u65b0";
                    break;
                case 5120004:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e8c\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 5120005:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e8c\u4e2aTAB\u5237\u65b0";
                    break;
                case 5124097:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e09\u4e2aTAB\u5217\u8868";
                    break;
                case 5124098:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e09\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 5124099:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e09\u4e2aTAB\u66f4\u65b0";
                    break;
                case 5124100:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e09\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 5124101:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u4e09\u4e2aTAB\u5237\u65b0";
                    break;
                case 5128193:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u56db\u4e2aTAB\u5217\u8868";
                    break;
                case 5128194:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u56db\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 5128195:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u56db\u4e2aTAB\u66f4\u65b0";
                    break;
                case 5128196:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u56db\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 5128197:
                    detail = "\u70b9\u51fb\u7f51\u6e38\u699c\u5355\u7b2c\u56db\u4e2aTAB\u5237\u65b0";
                    break;
                // 6291456 is 0x600000; branch ids 6291459-6291461, 6291469 and 6291471 have no
                // case.
                case 6291456:
                    detail = "\u641c\u7d22";
                    break;
                case 6291457:
                    detail = "\u70b9\u51fb\u641c\u7d22";
                    break;
                case 6291458:
                    detail = "\u70b9\u51fb\u641c\u7d22\u70ed\u8bcd";
                    break;
                case 6291462:
                    detail = "\u70b9\u51fb\u5386\u53f2\u8bb0\u5f55";
                    break;
                case 6291463:
                    detail = "\u70b9\u51fb\u8054\u60f3\u8bcd";
                    break;
                case 6291464:
                    detail = "\u70b9\u51fb\u5927ICON\u70ed\u8bcd";
                    break;
                case 6291465:
                    detail = "\u70b9\u51fbSuggest";
                    break;
                case 6291466:
                    detail = "\u70b9\u51fbSuggest\u4e0b\u8f7d";
                    break;
                case 6291467:
                    detail = "\u70b9\u51fbSuggest\u66f4\u65b0";
                    break;
                case 6291468:
                    detail = "\u70b9\u51fbSuggest\u91cd\u8bd5";
                    break;
                case 6291470:
                    detail = "\u70b9\u51fb\u70ed\u641c\u5185\u5bb9";
                    break;
                case 6291472:
                    detail = "\u70b9\u51fb\u70ed\u8bcd\u901a\u7528\u8df3\u8f6c\u641c\u7d22\u5e76\u4e0e\u641c\u7d22\u8bcd\u4e0d\u4e00\u81f4";
                    break;
                case 6291473:
                    detail = "\u70b9\u51fb\u70ed\u8bcd\u901a\u7528\u8df3\u8f6c\u641c\u7d22\u5e76\u4e0e\u641c\u7d22\u8bcd\u4e00\u81f4";
                    break;
                // 6356992 is 0x610000; its branch ids reach 0x61001D, with some gaps.
                case 6356992:
                    detail = "\u641c\u7d22\u7ed3\u679c";
                    break;
                case 6356993:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u5217\u8868";
                    break;
                case 6356994:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u4e0b\u8f7d";
                    break;
                case 6356995:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u66f4\u65b0";
                    break;
                case 6356996:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u91cd\u8bd5";
                    break;
                case 6356997:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u5237\u65b0";
                    break;
                case 6356998:
                    detail = "\u70b9\u51fb\u641c\u7d22\u963f\u62c9\u4e01";
                    break;
                case 6356999:
                    detail = "\u70b9\u51fb\u641c\u7d22\u963f\u62c9\u4e01\u4e0b\u8f7d";
                    break;
                case 6357000:
                    detail = "\u70b9\u51fb\u641c\u7d22\u963f\u62c9\u4e01\u66f4\u65b0";
                    break;
                case 6357001:
                    detail = "\u70b9\u51fb\u641c\u7d22\u963f\u62c9\u4e01\u91cd\u8bd5";
                    break;
                case 6357005:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u9875\u6587\u5b57\u94fe";
                    break;
                case 6357008:
                    detail = "\u70b9\u51fb\u641c\u7d22\u5173\u8054\u8bcd\u8fdb\u5165\u8be6\u60c5\u9875";
                    break;
                case 6357009:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u9875\u8d44\u8baf\u66f4\u591a\u6309\u94ae";
                    break;
                case 6357010:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u9875\u8d44\u8bafitem\u9879";
                    break;
                case 6357011:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u9875\u8d44\u8baf\u6765\u6e90\u8f6f\u4ef6";
                    break;
                case 6357012:
                    detail = "\u70b9\u51fb\u641c\u7d22\u5173\u8054\u8bcd\u641c\u7d22";
                    break;
                case 6357013:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u9875Banner\u9879";
                    break;
                case 6357014:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u9875\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 6357015:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u9875\u66f4\u65b0\u6309\u94ae";
                    break;
                case 6357016:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u9875\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 6357017:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u9875\u67e5\u770b\u6309\u94ae";
                    break;
                case 6357018:
                    detail = "\u70b9\u51fb\u641c\u7d22\u5df2\u5b89\u88c5\u5217\u8868item\u9879";
                    break;
                case 6357019:
                    detail = "\u70b9\u51fb\u641c\u7d22\u5df2\u5b89\u88c5item\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 6357020:
                    detail = "\u70b9\u51fb\u641c\u7d22\u5df2\u5b89\u88c5item\u66f4\u65b0\u6309\u94ae";
                    break;
                case 6357021:
                    detail = "\u70b9\u51fb\u641c\u7d22\u5df2\u5b89\u88c5item\u91cd\u8bd5\u6309\u94ae";
                    break;
                // 6422528 (0x620000), 6488064 (0x630000), 6553600 (0x640000) and 6619136
                // (0x650000) follow as separate families.
                case 6422528:
                    detail = "\u641c\u7d22\u63a8\u8350";
                    break;
                case 6422529:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u63a8\u8350\u5217\u8868";
                    break;
                case 6422530:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u63a8\u8350\u4e0b\u8f7d";
                    break;
                case 6422531:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u63a8\u8350\u66f4\u65b0";
                    break;
                case 6422532:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u63a8\u8350\u91cd\u8bd5";
                    break;
                case 6422533:
                    detail = "\u70b9\u51fb\u641c\u7d22\u7ed3\u679c\u63a8\u8350\u5237\u65b0";
                    break;
                case 6488064:
                    detail = "\u641c\u7d22\u89c6\u9891-\u66f4\u591a\u9875\u9762";
                    break;
                case 6488065:
                    detail = "\u70b9\u51fb\u641c\u7d22\u89c6\u9891\u64ad\u653e\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 6553600:
                    detail = "\u641c\u7d22\u8d44\u8baf\u66f4\u591a\u5217\u8868\u9875\u9762";
                    break;
                case 6553601:
                    detail = "\u70b9\u51fb\u641c\u7d22\u8d44\u8baf\u66f4\u591a\u5217\u8868\u9875item\u9879";
                    break;
                case 6553602:
                    detail = "\u70b9\u51fb\u641c\u7d22\u8d44\u8baf\u66f4\u591a\u5217\u8868\u9875\u6765\u6e90\u8f6f\u4ef6";
                    break;
                case 6619136:
                    detail = "\u641c\u7d22\u8d44\u8baf\u8be6\u60c5\u9875";
                    break;
                case 6619137:
                    detail = "\u70b9\u51fb\u641c\u7d22\u8d44\u8baf\u8be6\u60c5\u9875\u4e0b\u8f7d";
                    break;
                case 6619138:
                    detail = "\u70b9\u51fb\u641c\u7d22\u8d44\u8baf\u8be6\u60c5\u9875\u66f4\u65b0";
                    break;
                // 7340032 (0x700000) is flagged by nodeFlag.
                case 7340032:
                    detail = "\u7ba1\u7406";
                    break;
                case 7340033:
                    detail = "\u70b9\u51fb\u8f6f\u4ef6\u66f4\u65b0";
                    break;
                case 7340036:
                    detail = "\u70b9\u51fb\u8f6f\u4ef6\u7ba1\u7406";
                    break;
                case 7340038:
                    detail = "\u70b9\u51fb\u7ba1\u7406\u9891\u9053\u7ea2\u5305\u52a9\u624bItem";
                    break;
                // 7602176 is 0x740000; 7602181 has no case.
                case 7602176:
                    detail = "\u7ba1\u7406\u66f4\u65b0TAB";
                    break;
                case 7602177:
                    detail = "\u70b9\u51fb\u66f4\u65b0\u5217\u8868\u66f4\u65b0\u6309\u94ae";
                    break;
                case 7602178:
                    detail = "\u70b9\u51fb\u66f4\u65b0\u5217\u8868\u66f4\u65b0\u91cd\u8bd5";
                    break;
                case 7602179:
                    detail = "\u70b9\u51fb\u67e5\u770b\u8be6\u60c5";
                    break;
                case 7602180:
                    detail = "\u70b9\u51fb\u5168\u90e8\u66f4\u65b0";
                    break;
                case 7602182:
                    detail = "\u70b9\u51fb\u5ffd\u7565\u66f4\u65b0\u5217\u8868\u8be6\u60c5\u6309\u94ae";
                    break;
                // 7667712 is 0x750000, and 7798784 below is 0x770000.
                case 7667712:
                    detail = "\u7ba1\u7406\u5df2\u5b89\u88c5TAB";
                    break;
                case 7667713:
                    detail = "\u70b9\u51fb\u5df2\u5b89\u88c5\u5217\u8868\u67e5\u770b\u8f6f\u4ef6\u8be6\u60c5";
                    break;
                case 7798784:
                    detail = "\u7ba1\u7406\u624b\u673a\u6e05\u7406";
                    break;
                case 7798785:
                    detail = "\u70b9\u51fb\u624b\u673a\u6e05\u7406\u5e95\u90e8\u6df1\u5ea6\u6e05\u7406\u6309\u94ae";
                    break;
                case 7798786:
                    detail = "\u70b9\u51fb\u624b\u673a\u6e05\u7406\u4e2d\u95f4\u63a8\u5e7f\u6df1\u5ea6\u6e05\u7406\u6587\u672c";
                    break;
                // 9437184 is 0x900000.
                case 9437184:
                    detail = "menu\u6536\u85cf";
                    break;
                case 9437185:
                    detail = "\u70b9\u51fb\u6536\u85cf\u4e0b\u8f7d";
                    break;
                case 9437186:
                    detail = "\u70b9\u51fb\u6536\u85cf\u5217\u8868\u53d6\u6d88\u6536\u85cf";
                    break;
                case 9437187:
                    detail = "\u70b9\u51fb\u6536\u85cf\u5217\u8868\u67e5\u770b\u8be6\u60c5";
                    break;
                // 10485760 (0xA00000), 10551296 (0xA10000) and 10616832 (0xA20000) have no branch
                // cases.
                case 10485760:
                    detail = "\u53cd\u9988\u5217\u8868";
                    break;
                case 10551296:
                    detail = "\u53cd\u9988\u8be6\u60c5";
                    break;
                case 10616832:
                    detail = "\u65b0\u53cd\u9988";
                    break;
                // 11534336 is 0xB00000; 12582912, 13631488, 14680064 and 15728640 below are
                // 0xC00000 through 0xF00000.
                case 11534336:
                    detail = "\u76ae\u80a4";
                    break;
                case 11534337:
                    detail = "\u70b9\u51fb\u76ae\u80a4\u4e0b\u8f7d";
                    break;
                case 12582912:
                    detail = "\u6211\u7684\u5173\u6ce8";
                    break;
                case 12582914:
                    detail = "\u53d6\u6d88\u5173\u6ce8";
                    break;
                case 12582915:
                    detail = "\u67e5\u770b\u8f6f\u4ef6\u8be6\u60c5";
                    break;
                case 13631488:
                    detail = "\u767b\u5f55";
                    break;
                case 13631489:
                    detail = "\u70b9\u51fb\u767b\u5f55";
                    break;
                case 13631490:
                    detail = "\u70b9\u51fb\u6ce8\u518c";
                    break;
                case 14680064:
                    detail = "\u6d88\u606f\u5bf9\u8bdd\u6846";
                    break;
                case 14680065:
                    detail = "\u70b9\u51fb\u6d88\u606f\u5bf9\u8bdd\u6846OK";
                    break;
                case 15728640:
                    detail = "\u5e02\u573a\u66f4\u65b0\u5bf9\u8bdd\u6846";
                    break;
                case 15728641:
                    detail = "\u70b9\u51fb\u5e02\u573a\u66f4\u65b0\u5bf9\u8bdd\u6846OK";
                    break;
                // These case values are platform constants from android.R rather than literals;
                // they match whatever ints those constants hold at compile time, and the compiler
                // rejects the switch if any equals another case label.
                case android.R.raw.loaderror:
                    detail = "\u8f6f\u4ef6\u8be6\u60c5";
                    break;
                case android.R.raw.nodomain:
                    detail = "\u70b9\u51fb\u7b80\u4ecbTAB";
                    break;
                // 17825794 is 0x1100002, a branch id.
                case 17825794:
                    detail = "\u70b9\u51fb\u8bc4\u8bbaTAB";
                    break;
                case 17825795:
                    detail = "\u70b9\u51fb\u5386\u53f2TAB";
                    break;
                case 17825796:
                    detail = "\u70b9\u51fb\u8be6\u60c5\u6587\u5b57\u94feTAB";
                    break;
                case 17825798:
                    detail = "\u70b9\u51fb\u8be6\u60c5\u9875\u63a8\u8350Tab";
                    break;
                // Like the constants above, these android.R fields are static final ints, which is
                // what lets them serve as case labels at all.
                case android.R.bool.config_sendPackageName:
                    detail = "\u7b80\u4ecbTAB";
                    break;
                case android.R.bool.config_showDefaultAssistant:
                    detail = "\u70b9\u51fb\u7528\u6237\u8fd8\u4e0b\u8f7d\u4e86";
                    break;
                case android.R.bool.config_showDefaultEmergency:
                    detail = "\u70b9\u51fb\u76f8\u540c\u4f5c\u8005";
                    break;
                case android.R.bool.config_showDefaultHome:
                    detail = "\u70b9\u51fb\u8be6\u60c5\u4e0b\u8f7d";
                    break;
                case android.R.bool.config_perDisplayFocusEnabled:
                    detail = "\u70b9\u51fb\u8be6\u60c5\u66f4\u65b0";
                    break;
                case android.R.bool.config_remoteInsetsControllerControlsSystemBars:
                    detail = "\u70b9\u51fb\u6dfb\u52a0\u6536\u85cf";
                    break;
                case android.R.bool.config_preventImeStartupUnlessTextEditor:
                    detail = "\u70b9\u51fb\u79fb\u9664\u6536\u85cf";
                    break;
                case android.R.bool.config_enableQrCodeScannerOnLockScreen:
                    detail = "\u70b9\u51fb\u66f4\u591a\u793c\u5305";
                    break;
                case android.R.bool.config_safetyProtectionEnabled:
                    detail = "\u70b9\u51fb\u793c\u5305";
                    break;
                case android.R.bool.config_enableDefaultNotes:
                    detail = "\u70b9\u51fb\u5206\u7c7b\u6807\u7b7e";
                    break;
                // 17891349 and 17891350 are 0x1110015 and 0x1110016, branch ids.
                case 17891349:
                    detail = "\u70b9\u51fb\u5173\u6ce8";
                    break;
                case 17891350:
                    detail = "\u70b9\u51fb\u53d6\u6d88\u5173\u6ce8";
                    break;
                // 17956864 is 0x1120000; 17956866 has no case.
                case 17956864:
                    detail = "\u8bc4\u8bbaTAB";
                    break;
                case 17956865:
                    detail = "\u70b9\u51fb\u5b89\u88c5\u5e76\u53d1\u8868\u8bc4\u8bba";
                    break;
                case 17956867:
                    detail = "\u70b9\u51fb\u8bc4\u8bba\u5931\u8d25\u5237\u65b0\u6309\u94ae";
                    break;
                // 18022400 (0x1130000), 18087936 (0x1140000) and 18219008 (0x1160000) each start
                // their own family.
                case 18022400:
                    detail = "\u5386\u53f2TAB";
                    break;
                case 18022401:
                    detail = "\u70b9\u51fb\u5386\u53f2\u7248\u672c\u4e0b\u8f7d\u6309\u94ae ";
                    break;
                case 18022402:
                    detail = "\u70b9\u51fb\u5386\u53f2\u7248\u672c\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 18022403:
                    detail = "\u70b9\u51fb\u5386\u53f2\u7248\u672c\u5931\u8d25\u5237\u65b0\u6309\u94ae";
                    break;
                case 18087936:
                    detail = "\u53d1\u8868\u8bc4\u8bba";
                    break;
                case 18087937:
                    detail = "\u70b9\u51fb\u53d1\u8868\u8bc4\u8bba";
                    break;
                case 18219008:
                    detail = "\u76f8\u540c\u4f5c\u8005";
                    break;
                case 18219009:
                    detail = "\u70b9\u51fb\u76f8\u540c\u4f5c\u8005\u5217\u8868";
                    break;
                case 18219010:
                    detail = "\u70b9\u51fb\u76f8\u540c\u4f5c\u8005\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 18219011:
                    detail = "\u70b9\u51fb\u76f8\u540c\u4f5c\u8005\u66f4\u65b0\u6309\u94ae";
                    break;
                case 18219012:
                    detail = "\u70b9\u90e8\u76f8\u540c\u4f5c\u8005\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 18219013:
                    detail = "\u70b9\u90e8\u76f8\u540c\u4f5c\u8005\u5237\u65b0";
                    break;
                // 18874368 is 0x1200000.
                case 18874368:
                    detail = "\u5916\u90e8\u76f8\u540c\u4f5c\u8005";
                    break;
                case 18874369:
                    detail = "\u70b9\u51fb\u5916\u90e8\u76f8\u540c\u4f5c\u8005\u5217\u8868";
                    break;
                case 18874370:
                    detail = "\u70b9\u51fb\u5916\u90e8\u76f8\u540c\u4f5c\u8005\u4e0b\u8f7d";
                    break;
                case 18874371:
                    detail = "\u70b9\u51fb\u5916\u90e8\u76f8\u540c\u4f5c\u8005\u66f4\u65b0 ";
                    break;
                case 18874372:
                    detail = "\u70b9\u51fb\u5916\u90e8\u76f8\u540c\u4f5c\u8005\u91cd\u8bd5";
                    break;
                // 18939904 is 0x1210000, with branch ids 0x1210001-0x121000A.
                case 18939904:
                    detail = "\u8be6\u60c5\u9875\u63a8\u8350Tab";
                    break;
                case 18939905:
                    detail = "\u70b9\u51fb\u8be5\u5206\u7c7b\u4e2d\u5e94\u7528\u8fd8\u6709";
                    break;
                case 18939906:
                    detail = "\u70b9\u51fb\u8be5\u6807\u7b7e\u4e2d\u5e94\u7528\u8fd8\u6709";
                    break;
                case 18939907:
                    detail = "\u70b9\u51fb\u63a8\u8350Tab\u4e13\u9898";
                    break;
                case 18939908:
                    detail = "\u70b9\u51fb\u63a8\u8350\u4e0b\u8f6f\u4ef6";
                    break;
                case 18939909:
                    detail = "\u70b9\u51fb\u8be5\u5206\u7c7b\u4e2d\u5e94\u7528\u8fd8\u6709\u4e0b\u8f7d\u6309\u94ae  ";
                    break;
                case 18939910:
                    detail = "\u70b9\u51fb\u8be5\u5206\u7c7b\u4e2d\u5e94\u7528\u8fd8\u6709\u66f4\u65b0\u6309\u94ae  ";
                    break;
                case 18939911:
                    detail = "\u70b9\u51fb\u8be5\u6807\u7b7e\u4e2d\u5e94\u7528\u8fd8\u6709\u66f4\u65b0\u6309\u94ae  ";
                    break;
                case 18939912:
                    detail = "\u70b9\u51fb\u8be5\u6807\u7b7e\u4e2d\u5e94\u7528\u8fd8\u6709\u66f4\u65b0\u6309\u94ae  ";
                    break;
                case 18939913:
                    detail = "\u70b9\u51fb\u88ab\u52a0\u5165\u4e13\u9898\u66f4\u65b0\u6309\u94ae  ";
                    break;
                case 18939914:
                    detail = "\u70b9\u51fb\u88ab\u52a0\u5165\u4e13\u9898\u66f4\u65b0\u6309\u94ae  ";
                    break;
                // 19005440 is 0x1220000.
                case 19005440:
                    detail = "\u8be5\u6807\u7b7e\u4e2d\u5e94\u7528\u8fd8\u6709\u9875\u9762";
                    break;
                // 19922944 is 0x1300000; 19988480 (0x1310000) and 20054016 (0x1320000) follow.
                case 19922944:
                    detail = "\u4e0b\u8f7d\u7ba1\u7406";
                    break;
                case 19922945:
                    detail = "\u70b9\u51fb\u6b63\u5728\u4e0b\u8f7dTAB";
                    break;
                case 19922946:
                    detail = "\u70b9\u51fb\u5df2\u4e0b\u8f7dTAB";
                    break;
                case 19988480:
                    detail = "\u6b63\u5728\u4e0b\u8f7d";
                    break;
                case 19988481:
                    detail = "\u70b9\u51fb\u6b63\u5728\u4e0b\u8f7d\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 19988482:
                    detail = "\u70b9\u51fb\u6b63\u5728\u4e0b\u8f7d\u8be6\u60c5\u6309\u94ae";
                    break;
                case 19988483:
                    detail = "\u70b9\u51fb\u6b63\u5728\u4e0b\u8f7d\u4e0b\u8f7d\u63a8\u8350\u5217\u8868";
                    break;
                case 19988484:
                    detail = "\u70b9\u51fb\u6b63\u5728\u4e0b\u8f7d\u4e0b\u8f7d\u63a8\u8350\u5217\u8868\u4e0b\u8f7d";
                    break;
                case 19988485:
                    detail = "\u70b9\u51fb\u6b63\u5728\u4e0b\u8f7d\u4e0b\u8f7d\u63a8\u8350\u5217\u8868\u66f4\u65b0";
                    break;
                case 20054016:
                    detail = "\u5df2\u4e0b\u8f7d";
                    break;
                case 20054017:
                    detail = "\u70b9\u51fb\u5df2\u4e0b\u8f7d\u8be6\u60c5\u6309\u94ae";
                    break;
                case 20054018:
                    detail = "\u70b9\u51fb\u5df2\u4e0b\u8f7d\u4e0b\u8f7d\u63a8\u8350\u5217\u8868";
                    break;
                case 20054019:
                    detail = "\u70b9\u51fb\u5df2\u4e0b\u8f7d\u4e0b\u8f7d\u63a8\u8350\u5217\u8868\u4e0b\u8f7d";
                    break;
                case 20054020:
                    detail = "\u70b9\u51fb\u5df2\u4e0b\u8f7d\u4e0b\u8f7d\u63a8\u8350\u5217\u8868\u66f4\u65b0";
                    break;
                // 20971520 is 0x1400000, and 22020096 below is 0x1500000.
                case 20971520:
                    detail = "\u5f39\u7a97\u5e7f\u544a";
                    break;
                case 20971521:
                    detail = "\u70b9\u51fb\u5e7f\u544a\u5f39\u7a97";
                    break;
                case 22020096:
                    detail = "\u63a8\u8350 \u4e0b\u8f7d";
                    break;
                case 22020097:
                    detail = "\u63a8\u8350\u4e0b\u8f7d";
                    break;
                // 24117248 is 0x1700000; 24117252 and 24117253 have no case.
                case 24117248:
                    detail = "\u4e2a\u4eba\u4e2d\u5fc3-\u6211\u7684\u793c\u5305";
                    break;
                case 24117249:
                    detail = "\u70b9\u51fb\u6211\u7684\u793c\u5305\u6253\u5f00";
                    break;
                case 24117250:
                    detail = "\u70b9\u51fb\u6211\u7684\u793c\u5305\u4e0b\u8f7d";
                    break;
                case 24117251:
                    detail = "\u70b9\u51fb\u6211\u7684\u793c\u5305\u5220\u9664";
                    break;
                case 24117254:
                    detail = "\u70b9\u51fb\u6e38\u620f\u793c\u5305TAB";
                    break;
                case 24117255:
                    detail = "\u70b9\u51fb\u5e94\u7528\u793c\u5305TAB";
                    break;
                // 24182784 (0x1710000) and 24248320 (0x1720000) each have branch ids
                // 0x...0001-0x...0006.
                case 24182784:
                    detail = "\u6211\u7684\u793c\u5305-\u6e38\u620f\u793c\u5305 ";
                    break;
                case 24182785:
                    detail = "\u70b9\u51fb\u6e38\u620f\u793c\u5305\u6253\u5f00";
                    break;
                case 24182786:
                    detail = "\u70b9\u51fb\u6e38\u620f\u793c\u5305\u4e0b\u8f7d";
                    break;
                case 24182787:
                    detail = "\u70b9\u51fb\u6e38\u620f\u793c\u5305\u5220\u9664";
                    break;
                case 24182788:
                    detail = "\u70b9\u51fb\u6e38\u620f\u793c\u5305\u5217\u8868";
                    break;
                case 24182789:
                    detail = "\u70b9\u51fb\u8fdb\u5165\u6e38\u620f\u793c\u5305\u4e13\u533a";
                    break;
                case 24182790:
                    detail = "\u9886\u53d6\u66f4\u591a\u6e38\u620f\u793c\u5305";
                    break;
                case 24248320:
                    detail = "\u6211\u7684\u793c\u5305-\u5e94\u7528\u793c\u5305 ";
                    break;
                case 24248321:
                    detail = "\u70b9\u51fb\u5e94\u7528\u793c\u5305\u6253\u5f00";
                    break;
                case 24248322:
                    detail = "\u70b9\u51fb\u5e94\u7528\u793c\u5305\u4e0b\u8f7d";
                    break;
                case 24248323:
                    detail = "\u70b9\u51fb\u5e94\u7528\u793c\u5305\u5220\u9664";
                    break;
                case 24248324:
                    detail = "\u70b9\u51fb\u5e94\u7528\u793c\u5305\u5217\u8868";
                    break;
                case 24248325:
                    detail = "\u70b9\u51fb\u8fdb\u5165\u5e94\u7528\u793c\u5305\u4e13\u533a";
                    break;
                case 24248326:
                    detail = "\u9886\u53d6\u66f4\u591a\u5e94\u7528\u793c\u5305";
                    break;
                // 25165824 is 0x1800000, with branch ids up to 0x1800026 and 25165856 absent.
                case 25165824:
                    detail = "banner\u63a8\u5e7f\u5217\u8868";
                    break;
                case 25165825:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868";
                    break;
                case 25165826:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u4e0b\u8f7d";
                    break;
                case 25165827:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u66f4\u65b0";
                    break;
                case 25165828:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u91cd\u8bd5";
                    break;
                case 25165829:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u5237\u65b0";
                    break;
                case 25165830:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u9879";
                    break;
                case 25165831:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u4e0b\u8f7d";
                    break;
                case 25165832:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u66f4\u65b0";
                    break;
                case 25165833:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u91cd\u8bd5";
                    break;
                case 25165834:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u67e5\u770b";
                    break;
                case 25165835:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u5355\u6392\u9884\u7ea6";
                    break;
                case 25165836:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u70ed\u95e8\u6392\u884c";
                    break;
                case 25165837:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u70ed\u641c\u6392\u884c";
                    break;
                case 25165838:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u70ed\u95e8\u9884\u7ea6";
                    break;
                case 25165839:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u9884\u7ea6\u5217\u8868item";
                    break;
                case 25165840:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u9884\u7ea6\u5217\u8868\u53ef\u9884\u7ea6\u6309\u94ae";
                    break;
                case 25165841:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u9884\u7ea6\u5217\u8868\u5df2\u9884\u7ea6\u6309\u94ae";
                    break;
                case 25165842:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u9884\u7ea6\u5217\u8868\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 25165843:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u9884\u7ea6\u5217\u8868\u66f4\u65b0\u6309\u94ae";
                    break;
                case 25165844:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner H5\u9879";
                    break;
                case 25165845:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner H5\u6309\u94ae";
                    break;
                case 25165846:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u573a\u666f\u5361\u7247\u5217\u8868\u9879";
                    break;
                case 25165847:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u573a\u666f\u5361\u7247\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 25165848:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u573a\u666f\u5361\u7247\u66f4\u65b0\u6309\u94ae";
                    break;
                case 25165849:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u573a\u666f\u5361\u7247\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 25165850:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u573a\u666f\u5361\u7247\u66f4\u591a\u6309\u94ae";
                    break;
                case 25165851:
                    detail = "\u70b9\u51fb\u5355\u89c6\u9891banner\u9876\u90e8\u63a8\u8350";
                    break;
                case 25165852:
                    detail = "\u70b9\u51fb\u5355\u89c6\u9891banner\u5e95\u90e8\u4e0b\u8f7d\u9879";
                    break;
                case 25165853:
                    detail = "\u70b9\u51fb\u5355\u89c6\u9891banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 25165854:
                    detail = "\u70b9\u51fb\u5355\u89c6\u9891banner\u66f4\u65b0\u6309\u94ae";
                    break;
                case 25165855:
                    detail = "\u70b9\u51fb\u5355\u89c6\u9891banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 25165857:
                    detail = "\u70b9\u51fb\u5e26\u63a8\u8350\u4eba\u7684banner";
                    break;
                case 25165858:
                    detail = "\u70b9\u51fbbanner+\u8f6f\u4ef6\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 25165859:
                    detail = "\u70b9\u51fbbanner+\u8f6f\u4ef6\u66f4\u65b0\u6309\u94ae";
                    break;
                case 25165860:
                    detail = "\u70b9\u51fbbanner+\u8f6f\u4ef6\u9884\u7ea6\u6309\u94ae";
                    break;
                case 25165861:
                    detail = "\u70b9\u51fbbanner+\u8f6f\u4ef6\u5df2\u9884\u7ea6\u6309\u94ae";
                    break;
                case 25165862:
                    detail = "\u70b9\u51fbbanner+\u8f6f\u4ef6\u5217\u8868";
                    break;
                // 26214400 (0x1900000) is flagged by nodeFlag; the families 0x1910000 through
                // 0x19A0000 below each start at a UI id.
                case 26214400:
                    detail = "\u7535\u5b50\u4e66";
                    break;
                case 26214401:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u63a8\u8350TAB";
                    break;
                case 26214402:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u7c7b\u522bTAB";
                    break;
                case 26214403:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u699c\u5355TAB";
                    break;
                case 26214404:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u514d\u8d39TAB";
                    break;
                case 26214405:
                    detail = "\u70b9\u51fb\u975e\u7b2c\u4e09\u65b9\u6700\u65b0TAB";
                    break;
                case 26214406:
                    detail = "\u70b9\u51fb\u975e\u7b2c\u4e09\u65b9\u6700\u70edTAB";
                    break;
                case 26214407:
                    detail = "\u70b9\u51fb\u6211\u7684\u4e66\u67b6TAB";
                    break;
                case 26279936:
                    detail = "\u7535\u5b50\u4e66\u63a8\u8350";
                    break;
                case 26279937:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u5217\u8868\u9879";
                    break;
                case 26279938:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u4e0b\u8f7d\u6309\u94ae ";
                    break;
                case 26279939:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u66f4\u65b0\u6309\u94ae";
                    break;
                case 26279940:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u91cd\u8bd5\u6309\u94ae ";
                    break;
                case 26279941:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u5931\u8d25\u5237\u65b0\u6309\u94ae";
                    break;
                case 26279942:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u4f4d";
                    break;
                case 26279943:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u5217\u8868banner\u9879 ";
                    break;
                case 26279944:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u5217\u8868banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26279945:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u5217\u8868banner\u66f4\u65b0\u6309\u94ae";
                    break;
                case 26279946:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u5217\u8868banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26279947:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u63a8\u8350\u5217\u8868banner\u67e5\u770b\u6309\u94ae";
                    break;
                case 26345472:
                    detail = "\u7535\u5b50\u4e66\u7c7b\u522b";
                    break;
                case 26345473:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u7c7b\u522b\u5217\u8868";
                    break;
                case 26411008:
                    detail = "\u7535\u5b50\u4e66\u6392\u884c\u699c";
                    break;
                case 26411009:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66 -\u6392\u884c\u699c\u5217\u8868";
                    break;
                case 26411010:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66 -\u6392\u884c\u699c\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26411011:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66 -\u6392\u884c\u699c\u66f4\u65b0\u6309\u94ae";
                    break;
                case 26411012:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66 -\u6392\u884c\u699c\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26411013:
                    detail = "\u70b9\u51fb\u5b50\u4e66 -\u6392\u884c\u699c\u4e2d\u5237\u65b0\u6309\u94ae";
                    break;
                case 26411014:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u699c\u5355\u5217\u8868banner\u9879 ";
                    break;
                case 26411015:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u699c\u5355\u5217\u8868banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26411016:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u699c\u5355\u5217\u8868banner\u66f4\u65b0\u6309\u94ae";
                    break;
                case 26411017:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u699c\u5355\u5217\u8868banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26411018:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u699c\u5355\u5217\u8868banner\u67e5\u770b\u6309\u94ae";
                    break;
                case 26476544:
                    detail = "\u67d0\u7535\u5b50\u4e66\u7c7b\u522b\u4e0b\u5217\u8868";
                    break;
                case 26476545:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b\u4e0b\u5217\u8868-\u6700\u65b0TAB";
                    break;
                case 26476546:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b\u4e0b\u5217\u8868-\u6700\u70edTAB";
                    break;
                case 26542080:
                    detail = "\u67d0\u7535\u5b50\u4e66\u7c7b\u522b\u4e0b\u6700\u65b0";
                    break;
                case 26542081:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b-\u6700\u65b0\u5217\u8868";
                    break;
                case 26542082:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b-\u6700\u65b0\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26542083:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b-\u6700\u65b0\u66f4\u65b0\u6309\u94ae";
                    break;
                case 26542084:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b-\u6700\u65b0\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26542085:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b-\u6700\u65b0\u5237\u65b0\u6309\u94ae";
                    break;
                case 26542086:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u7c7b\u522b\u4e2d\u6700\u65b0\u5217\u8868banner\u9879 ";
                    break;
                case 26542087:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u7c7b\u522b\u4e2d\u6700\u65b0\u5217\u8868banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26542088:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u7c7b\u522b\u4e2d\u6700\u65b0\u5217\u8868banner\u66f4\u65b0\u6309\u94ae ";
                    break;
                case 26542089:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u7c7b\u522b\u4e2d\u6700\u65b0\u5217\u8868banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26542090:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u7c7b\u522b\u4e2d\u6700\u65b0\u5217\u8868banner\u67e5\u770b\u6309\u94ae";
                    break;
                case 26607616:
                    detail = "\u67d0\u7535\u5b50\u4e66\u7c7b\u522b\u4e0b\u6700\u70ed";
                    break;
                case 26607617:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b\u4e0b\u5217\u8868-\u6700\u70ed\u8f6f\u4ef6\u5217\u8868";
                    break;
                case 26607618:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b\u4e0b\u5217\u8868-\u6700\u70ed\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26607619:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b\u4e0b\u5217\u8868-\u6700\u70ed\u66f4\u65b0\u6309\u94ae";
                    break;
                case 26607620:
                    detail = "\u70b9\u51fb\u67d0\u7535\u5b50\u4e66\u7c7b\u522b\u4e0b\u5217\u8868-\u6700\u70ed\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26607621:
                    detail = "\u70b9\u51fb\u79bb\u7ebf\u6a21\u5f0f\u4e0b\u67d0\u7535\u5b50\u4e66\u7c7b\u522b\u4e2d\u6700\u70ed\u5237\u65b0\u6309\u94ae";
                    break;
                case 26607622:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u7c7b\u522b\u4e2d\u6700\u70ed\u5217\u8868banner\u9879 ";
                    break;
                case 26607623:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u7c7b\u522b\u4e2d\u6700\u70ed\u5217\u8868banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26607624:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u7c7b\u522b\u4e2d\u6700\u70ed\u5217\u8868banner\u66f4\u65b0\u6309\u94ae ";
                    break;
                case 26607625:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u7c7b\u522b\u4e2d\u6700\u70ed\u5217\u8868banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26607626:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u7c7b\u522b\u4e2d\u6700\u70ed\u5217\u8868banner\u67e5\u770b\u6309\u94ae";
                    break;
                case 26673152:
                    detail = "\u975e\u7b2c\u4e09\u65b9\u6700\u65b0";
                    break;
                case 26673153:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u975e\u7b2c\u4e09\u65b9-\u6700\u65b0\u5217\u8868";
                    break;
                case 26673154:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u975e\u7b2c\u4e09\u65b9-\u6700\u65b0\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26673155:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u975e\u7b2c\u4e09\u65b9-\u6700\u65b0\u66f4\u65b0\u6309\u94ae";
                    break;
                case 26673156:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u975e\u7b2c\u4e09\u65b9-\u6700\u65b0\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26673157:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u975e\u7b2c\u4e09\u65b9\u6700\u65b0\u4e2d\u5237\u65b0\u6309\u94ae";
                    break;
                case 26673158:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u975e\u7b2c\u4e09\u65b9\u6700\u65b0\u5217\u8868banner\u9879 ";
                    break;
                case 26673159:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u975e\u7b2c\u4e09\u65b9\u6700\u65b0\u5217\u8868banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26673160:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u975e\u7b2c\u4e09\u65b9\u6700\u65b0\u5217\u8868banner\u66f4\u65b0\u6309\u94ae ";
                    break;
                case 26673161:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u975e\u7b2c\u4e09\u65b9\u6700\u65b0\u5217\u8868banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26673162:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u975e\u7b2c\u4e09\u65b9\u6700\u65b0\u5217\u8868banner\u67e5\u770b\u6309\u94ae";
                    break;
                case 26738688:
                    detail = "\u975e\u7b2c\u4e09\u65b9\u6700\u70ed";
                    break;
                case 26738689:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u975e\u7b2c\u4e09\u65b9-\u6700\u70ed\u5217\u8868";
                    break;
                case 26738690:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u975e\u7b2c\u4e09\u65b9-\u6700\u70ed\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26738691:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u975e\u7b2c\u4e09\u65b9-\u6700\u70ed\u66f4\u65b0\u6309\u94ae";
                    break;
                case 26738692:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u975e\u7b2c\u4e09\u65b9-\u6700\u70ed\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26738693:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u975e\u7b2c\u4e09\u65b9-\u6700\u70ed\u4e2d\u5237\u65b0\u6309\u94ae";
                    break;
                case 26738694:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u975e\u7b2c\u4e09\u65b9\u6700\u70ed\u5217\u8868banner\u9879 ";
                    break;
                case 26738695:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u975e\u7b2c\u4e09\u65b9\u6700\u70ed\u5217\u8868banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26738696:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u975e\u7b2c\u4e09\u65b9\u6700\u70ed\u5217\u8868banner\u66f4\u65b0\u6309\u94ae ";
                    break;
                case 26738697:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u975e\u7b2c\u4e09\u65b9\u6700\u70ed\u5217\u8868banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26738698:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u975e\u7b2c\u4e09\u65b9\u6700\u70ed\u5217\u8868banner\u67e5\u770b\u6309\u94ae";
                    break;
                case 26804224:
                    detail = "\u7535\u5b50\u4e66\u514d\u8d39\u6392\u884c";
                    break;
                case 26804225:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66 -\u514d\u8d39\u5217\u8868";
                    break;
                case 26804226:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66 -\u514d\u8d39\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26804227:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66 -\u514d\u8d39\u66f4\u65b0\u6309\u94ae";
                    break;
                case 26804228:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66 -\u514d\u8d39\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26804229:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u514d\u8d39\u4e2d\u5237\u65b0\u6309\u94ae";
                    break;
                case 26804230:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u514d\u8d39\u5217\u8868banner\u9879 ";
                    break;
                case 26804231:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u514d\u8d39\u5217\u8868banner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26804232:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u514d\u8d39\u5217\u8868banner\u66f4\u65b0\u6309\u94ae";
                    break;
                case 26804233:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u514d\u8d39\u5217\u8868banner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26804234:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66-\u514d\u8d39\u5217\u8868banner\u67e5\u770b\u6309\u94ae";
                    break;
                case 26869760:
                    detail = "\u7535\u5b50\u4e66\u6211\u4e66\u67b6";
                    break;
                case 26869761:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66 -\u6211\u7684\u4e66\u67b6\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 26869762:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66 -\u6211\u7684\u4e66\u67b6\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 26869763:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u6211\u7684\u4e66\u67b6\u4e2d\u8be6\u60c5\u6309\u94ae";
                    break;
                case 26869764:
                    detail = "\u70b9\u51fb\u7535\u5b50\u4e66\u6211\u7684\u4e66\u67b6\u4e2d\u9605\u8bfb\u6309\u94ae";
                    break;
                // 27262976 is 0x1A00000; only 27262981, 27262982 and 27262987 have branch cases.
                case 27262976:
                    detail = "\u83dc\u5355";
                    break;
                case 27262981:
                    detail = "\u70b9\u51fbMENU\u641c\u7d22";
                    break;
                case 27262982:
                    detail = "\u70b9\u51fbMENU\u4e0b\u8f7d";
                    break;
                case 27262987:
                    detail = "\u70b9\u51fbMENU\u7528\u6237\u5934\u50cf";
                    break;
                // 28311552 is 0x1B00000, with branch ids 0x1B00001-0x1B0000A.
                case 28311552:
                    detail = "\u6587\u5b57\u94fe\u63a8\u5e7f\u5217\u8868";
                    break;
                case 28311553:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868";
                    break;
                case 28311554:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u4e0b\u8f7d";
                    break;
                case 28311555:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u66f4\u65b0";
                    break;
                case 28311556:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u91cd\u8bd5";
                    break;
                case 28311557:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868\u5237\u65b0";
                    break;
                case 28311558:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u9879";
                    break;
                case 28311559:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u4e0b\u8f7d";
                    break;
                case 28311560:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u66f4\u65b0";
                    break;
                case 28311561:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u91cd\u8bd5";
                    break;
                case 28311562:
                    detail = "\u70b9\u51fb\u63a8\u5e7f\u5217\u8868banner\u67e5\u770b";
                    break;
                // 32505856 (0x1F00000) and 33816576 (0x2040000) have no branch cases; 33882112 is
                // 0x2050000.
                case 32505856:
                    detail = "\u65b0\u9510\u6e38\u620f";
                    break;
                case 33816576:
                    detail = "\u5e94\u7528\u5185\u89c8\u5217\u8868\u9875";
                    break;
                case 33882112:
                    detail = "\u5e94\u7528\u5185\u89c8\u8be6\u60c5\u9875";
                    break;
                case 33882113:
                    detail = "\u70b9\u51fb\u5e94\u7528\u5185\u89c8\u8be6\u60c5\u9875\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 33882114:
                    detail = "\u70b9\u51fb\u5e94\u7528\u5185\u89c8\u8be6\u60c5\u9875\u5347\u7ea7\u6309\u94ae";
                    break;
                // 36700160 (0x2300000) and 37748736 (0x2400000) have no branch cases.
                case 36700160:
                    detail = "\u5b89\u667a\u9996\u53d1";
                    break;
                case 37748736:
                    detail = "\u5b89\u667a\u7cbe\u9009";
                    break;
                // 38797312 is 0x2500000; the families 0x2510000 through 0x25C0000 follow it.
                case 38797312:
                    detail = "\u4e2a\u4eba\u4e2d\u5fc3";
                    break;
                case 38797313:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u91d1\u5e01\u6309\u94ae";
                    break;
                case 38797314:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u5956\u54c1\u6309\u94ae ";
                    break;
                case 38797315:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u6211\u7684\u6536\u85cf\u6309\u94ae";
                    break;
                case 38797316:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u767b\u5f55\u6309\u94ae";
                    break;
                case 38797317:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u6587\u5b57\u94fe ";
                    break;
                case 38797318:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u6bcf\u65e5\u62bd\u5956\u63cf\u8ff0";
                    break;
                case 38797319:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u4efb\u52a1\u4e2d\u5fc3\u66f4\u591a";
                    break;
                case 38797320:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u505a\u4efb\u52a1";
                    break;
                case 38797321:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u91d1\u5e01\u5151\u6362\u66f4\u591a";
                    break;
                case 38797322:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u5151\u6362";
                    break;
                case 38797323:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u9000\u51fa\u8d26\u6237\u6309\u94ae";
                    break;
                case 38797324:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u5151\u5427\u8bb0\u5f55\u6309\u94ae";
                    break;
                case 38797325:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u5151\u5427\u5956\u54c1\u5217\u8868";
                    break;
                case 38797326:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u5feb\u6377\u5165\u53e3";
                    break;
                case 38797327:
                    detail = "\u70b9\u51fb\u4e2a\u4eba\u4e2d\u5fc3\u5b58\u53f7\u7bb1\u6309\u94ae";
                    break;
                case 38862848:
                    detail = "\u6bcf\u65e5\u62bd\u5956\u9875\u9762";
                    break;
                case 38862849:
                    detail = "\u70b9\u51fb\u6bcf\u65e5\u62bd\u5956-\u4eca\u65e5\u5956\u54c1";
                    break;
                case 38862850:
                    detail = "\u70b9\u51fb\u6bcf\u65e5\u62bd\u5956-\u6211\u7684\u5956\u54c1 ";
                    break;
                case 38862851:
                    detail = "\u70b9\u51fb\u6bcf\u65e5\u62bd\u5956-\u5f00\u59cb\u62bd\u5956";
                    break;
                case 38862852:
                    detail = "\u70b9\u51fb\u6bcf\u65e5\u62bd\u5956-\u518d\u62bd\u4e00\u6b21";
                    break;
                case 38928384:
                    detail = "\u4efb\u52a1\u4e2d\u5fc3";
                    break;
                case 38928385:
                    detail = "\u70b9\u51fb\u4eca\u65e5\u4efb\u52a1TAB";
                    break;
                case 38928386:
                    detail = "\u70b9\u51fb\u5df2\u5b8c\u6210\u4efb\u52a1TAB";
                    break;
                case 38993920:
                    detail = "\u4eca\u65e5\u4efb\u52a1TAB";
                    break;
                case 38993921:
                    detail = "\u70b9\u51fb\u4efb\u52a1\u4e2d\u5fc3-\u4eca\u65e5\u4efb\u52a1\u505a\u4efb\u52a1";
                    break;
                case 39059456:
                    detail = "\u5df2\u5b8c\u6210\u4efb\u52a1TAB";
                    break;
                case 39124992:
                    detail = "\u91d1\u5e01\u5151\u5956\u5217\u8868\u9875\u9762";
                    break;
                case 39124993:
                    detail = "\u70b9\u51fb\u91d1\u5e01\u5151\u5956\u5217\u8868\u9875\u9762\u5151\u6362\u6309\u94ae";
                    break;
                case 39190528:
                    detail = "\u6211\u7684\u5956\u54c1\u9875\u9762";
                    break;
                case 39190529:
                    detail = "\u70b9\u51fb\u6211\u7684\u5956\u54c1\u9875\u9762\u63d0\u4ea4\u6309\u94ae";
                    break;
                case 39256064:
                    detail = "\u91d1\u5e01\u8be6\u60c5\u9875\u9762";
                    break;
                case 39321600:
                    detail = "\u4eca\u65e5\u5956\u54c1\u9875\u9762";
                    break;
                case 39387136:
                    detail = "\u91d1\u5e01\u5151\u5956\u8bdd\u8d39\u5f39\u7a97\u9875\u9762";
                    break;
                case 39387137:
                    detail = "\u70b9\u51fb\u91d1\u5e01\u5151\u5956\u8bdd\u8d39\u5f39\u7a97\u9875\u9762\u63d0\u4ea4\u6309\u94ae";
                    break;
                case 39452672:
                    detail = "\u606d\u559c\u4e2d\u5956\u8bdd\u8d39\u5f39\u7a97\u9875\u9762";
                    break;
                case 39452673:
                    detail = "\u70b9\u51fb\u606d\u559c\u4e2d\u5956\u8bdd\u8d39\u5f39\u7a97\u9875\u9762\u63d0\u4ea4\u6309\u94ae";
                    break;
                case 39518208:
                    detail = "\u91d1\u5e01\u5151\u5956\u793c\u5305\u5f39\u7a97\u9875\u9762";
                    break;
                case 39518209:
                    detail = "\u70b9\u51fb\u91d1\u5e01\u5151\u5956\u793c\u5305\u5f39\u7a97\u9875\u9762\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 39583744:
                    detail = "\u606d\u559c\u4e2d\u5956\u793c\u5305\u5f39\u7a97\u9875\u9762";
                    break;
                case 39583745:
                    detail = "\u70b9\u51fb\u606d\u559c\u4e2d\u5956\u793c\u5305\u5f39\u7a97\u9875\u9762\u4e0b\u8f7d\u6309\u94ae";
                    break;
                // 42008590 is 0x281000E, a branch id; 0x2810000 itself has no case.
                case 42008590:
                    detail = "\u70b9\u51fb\u6807\u7b7e";
                    break;
                // 42205185 is 0x2840001; the blocks starting 0x2850001, 0x2860001, 0x2870001 and
                // 0x2880001 follow, and none of their 0x...0000 values has a case.
                case 42205185:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e00\u4e2aTAB";
                    break;
                case 42205186:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e8c\u4e2aTAB";
                    break;
                case 42205187:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e09\u4e2aTAB";
                    break;
                case 42205188:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u56db\u4e2aTAB";
                    break;
                case 42205189:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u6587\u5b57\u94fe";
                    break;
                case 42270721:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e00\u4e2aTAB\u5217\u8868";
                    break;
                case 42270722:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e00\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 42270723:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e00\u4e2aTAB\u66f4\u65b0";
                    break;
                case 42270724:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e00\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 42270725:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e00\u4e2aTAB\u5237\u65b0";
                    break;
                case 42336257:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e8c\u4e2aTAB\u5217\u8868";
                    break;
                case 42336258:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e8c\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 42336259:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e8c\u4e2aTAB\u66f4\u65b0";
                    break;
                case 42336260:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e8c\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 42336261:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e8c\u4e2aTAB\u5237\u65b0";
                    break;
                case 42401793:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e09\u4e2aTAB\u5217\u8868";
                    break;
                case 42401794:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e09\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 42401795:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e09\u4e2aTAB\u66f4\u65b0";
                    break;
                case 42401796:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e09\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 42401797:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u4e09\u4e2aTAB\u5237\u65b0";
                    break;
                case 42467329:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u56db\u4e2aTAB\u5217\u8868";
                    break;
                case 42467330:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u56db\u4e2aTAB\u4e0b\u8f7d";
                    break;
                case 42467331:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u56db\u4e2aTAB\u66f4\u65b0";
                    break;
                case 42467332:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u56db\u4e2aTAB\u91cd\u8bd5";
                    break;
                case 42467333:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6392\u884c\u7b2c\u56db\u4e2aTAB\u5237\u65b0";
                    break;
                // 42991616 is 0x2900000; 42991629 (0x290000D) is its only branch case past
                // 0x2900004.
                case 42991616:
                    detail = "\u65b0\u7248\u4e13\u9898\u8be6\u60c5";
                    break;
                case 42991617:
                    detail = "\u65b0\u7248\u4e13\u9898\u8be6\u60c5\u8f6f\u4ef6\u5217\u8868";
                    break;
                case 42991618:
                    detail = "\u65b0\u7248\u4e13\u9898\u8be6\u60c5\u8f6f\u4ef6\u5217\u8868\u4e0b\u8f7d";
                    break;
                case 42991619:
                    detail = "\u65b0\u7248\u4e13\u9898\u8be6\u60c5\u8f6f\u4ef6\u5217\u8868\u66f4\u65b0";
                    break;
                case 42991620:
                    detail = "\u65b0\u7248\u4e13\u9898\u8be6\u60c5\u8f6f\u4ef6\u5217\u8868\u91cd\u8bd5";
                    break;
                case 42991629:
                    detail = "\u65b0\u7248\u4e13\u9898\u8be6\u60c5\u8df3\u8f6c\u4e13\u9898\u5217\u8868";
                    break;
                // 43843584 is 0x29D0000; the families 0x29E0000 through 0x2A30000 follow.
                case 43843584:
                    detail = "\u6211\u7684\u6e38\u620f\uff08\u684c\u9762\u6587\u4ef6\u5939\uff09";
                    break;
                case 43843585:
                    detail = "\u70b9\u51fb\u684c\u9762\u6587\u4ef6\u5939\u6211\u7684\u6e38\u620ftab";
                    break;
                case 43843586:
                    detail = "\u70b9\u51fb\u684c\u9762\u6587\u4ef6\u5939\u793c\u5305\u4e2d\u5fc3tab";
                    break;
                case 43843587:
                    detail = "\u70b9\u51fb\u684c\u9762\u6587\u4ef6\u5939\u5b89\u667a\u6d3b\u52a8tab";
                    break;
                case 43909120:
                    detail = "\u6211\u7684\u6e38\u620ftab";
                    break;
                case 43909121:
                    detail = "\u70b9\u51fb\u6211\u7684\u6e38\u620f\u63a8\u8350\u6e38\u620fitem";
                    break;
                case 43974656:
                    detail = "\u793c\u5305\u4e2d\u5fc3tab";
                    break;
                case 43974657:
                    detail = "\u70b9\u51fb\u793c\u5305\u4e2d\u5fc3\u5df2\u5b89\u88c5\u5217\u8868item";
                    break;
                case 43974658:
                    detail = "\u70b9\u51fb\u793c\u5305\u4e2d\u5fc3\u5df2\u5b89\u88c5\u9886\u53d6\u793c\u5305";
                    break;
                case 43974659:
                    detail = "\u70b9\u51fb\u793c\u5305\u4e2d\u5fc3\u5df2\u5b89\u88c5\u9884\u5b9a\u793c\u5305";
                    break;
                case 43974660:
                    detail = "\u70b9\u51fb\u793c\u5305\u4e2d\u5fc3\u5df2\u5b89\u88c5\u53d6\u6d88\u9884\u5b9a";
                    break;
                case 43974661:
                    detail = "\u70b9\u51fb\u793c\u5305\u4e2d\u5fc3\u5df2\u5b89\u88c5\u6dd8\u53f7";
                    break;
                case 43974662:
                    detail = "\u70b9\u51fb\u793c\u5305\u4e2d\u5fc3\u63a8\u8350\u5217\u8868item";
                    break;
                case 43974663:
                    detail = "\u70b9\u51fb\u793c\u5305\u4e2d\u5fc3\u63a8\u8350\u9886\u53d6\u793c\u5305";
                    break;
                case 43974664:
                    detail = "\u70b9\u51fb\u793c\u5305\u4e2d\u5fc3\u63a8\u8350\u9884\u5b9a\u793c\u5305";
                    break;
                case 43974665:
                    detail = "\u70b9\u51fb\u793c\u5305\u4e2d\u5fc3\u63a8\u8350\u53d6\u6d88\u9884\u5b9a";
                    break;
                case 43974666:
                    detail = "\u70b9\u51fb\u793c\u5305\u4e2d\u5fc3\u63a8\u8350\u6dd8\u53f7";
                    break;
                case 44040192:
                    detail = "\u5b89\u667a\u6d3b\u52a8tab";
                    break;
                case 44040193:
                    detail = "\u70b9\u51fb\u5b89\u667a\u6d3b\u52a8\u5217\u8868";
                    break;
                case 44105728:
                    detail = "\u793c\u5305\u9996\u9875";
                    break;
                case 44105729:
                    detail = "\u793c\u5305\u9996\u9875\u8f6e\u64ad\u56fe";
                    break;
                case 44105730:
                    detail = "\u793c\u5305\u9996\u9875\u641c\u7d22\u6309\u94ae";
                    break;
                case 44105731:
                    detail = "\u5df2\u5b89\u88c5\u6e38\u620fitem";
                    break;
                case 44105732:
                    detail = "\u7cbe\u54c1\u793c\u5305item";
                    break;
                case 44105733:
                    detail = "\u793c\u5305\u9996\u9875\u65b0\u793c\u5305";
                    break;
                case 44105734:
                    detail = "\u70b9\u51fb\u793c\u5305\u9996\u9875\u5b9e\u65f6\u641c\u7d22suggest";
                    break;
                case 44105735:
                    detail = "\u70b9\u51fb\u793c\u5305\u9996\u9875\u5b9e\u65f6\u641c\u7d22\u9886\u53d6";
                    break;
                case 44105736:
                    detail = "\u70b9\u51fb\u793c\u9996\u5b9e\u65f6\u641c\u7d22\u9884\u8ba2";
                    break;
                case 44105737:
                    detail = "\u70b9\u51fb\u793c\u9996\u5b9e\u65f6\u641c\u7d22\u53d6\u6d88\u9884\u8ba2";
                    break;
                case 44105738:
                    detail = "\u70b9\u51fb\u793c\u9996\u5b9e\u65f6\u641c\u7d22\u6dd8\u53f7";
                    break;
                case 44105739:
                    detail = "\u70b9\u51fb\u793c\u9996\u5b9e\u65f6\u641c\u7d22\u6267\u8bcd";
                    break;
                case 44171264:
                    detail = "\u5927\u5bb6\u8bf4\u9875\u9762";
                    break;
                case 44171265:
                    detail = "\u70b9\u51fb\u5927\u5bb6\u8bf4\u5217\u8868\u9879";
                    break;
                case 44171266:
                    detail = "\u70b9\u51fb\u5927\u5bb6\u8bf4\u94fe\u63a5\u6846";
                    break;
                case 44171267:
                    detail = "\u70b9\u51fb\u5927\u5bb6\u8bf4\u8bc4\u8bbaicon";
                    break;
                case 44171268:
                    detail = "\u70b9\u51fb\u5927\u5bb6\u8bf4\u8d5eicon";
                    break;
                case 44171269:
                    detail = "\u70b9\u51fb\u5927\u5bb6\u8bf4\u8f6f\u4ef6\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 44171270:
                    detail = "\u70b9\u51fb\u5927\u5bb6\u8bf4\u8f6f\u4ef6\u66f4\u65b0\u6309\u94ae";
                    break;
                case 44236800:
                    detail = "\u65b0\u793c\u5305\u9875\u9762";
                    break;
                case 44236801:
                    detail = "\u65b0\u793c\u5305\u5217\u8868item";
                    break;
                case 44236802:
                    detail = "\u65b0\u793c\u5305\u5217\u8868\u9886\u53d6";
                    break;
                case 44236803:
                    detail = "\u65b0\u793c\u5305\u5217\u8868\u9884\u5b9a";
                    break;
                case 44236804:
                    detail = "\u65b0\u793c\u5305\u5217\u8868\u53d6\u6d88\u9884\u5b9a";
                    break;
                case 44236805:
                    detail = "\u65b0\u793c\u5305\u5217\u8868\u6dd8\u53f7";
                    break;
                // 50397185 is 0x3010001 and 50462721 below is 0x3020001; neither 0x3010000 nor
                // 0x3020000 has a case.
                case 50397185:
                    detail = "\u70b9\u51fb\u65b0\u670d\u5217\u8868";
                    break;
                case 50397186:
                    detail = "\u70b9\u51fb\u65b0\u670d\u5217\u8868\u4e0b\u8f7d";
                    break;
                case 50397187:
                    detail = "\u70b9\u51fb\u65b0\u670d\u5217\u8868\u66f4\u65b0";
                    break;
                case 50397189:
                    detail = "\u70b9\u51fb\u65b0\u670d\u63d0\u9192";
                    break;
                case 50397190:
                    detail = "\u70b9\u51fb\u65b0\u670d\u53d6\u6d88\u63d0\u9192";
                    break;
                case 50397191:
                    detail = "\u70b9\u51fb\u65b0\u670d\u5217\u8868BANNER";
                    break;
                case 50462721:
                    detail = "\u70b9\u51fb\u5f00\u6d4b\u5217\u8868";
                    break;
                case 50462722:
                    detail = "\u70b9\u51fb\u5f00\u6d4b\u5217\u8868\u4e0b\u8f7d";
                    break;
                case 50462725:
                    detail = "\u70b9\u51fb\u5f00\u6d4b\u63d0\u9192";
                    break;
                case 50462729:
                    detail = "\u70b9\u51fb\u5f00\u6d4b\u5217\u8868\u66f4\u65b0";
                    break;
                case 50462733:
                    detail = "\u70b9\u51fb\u62a2\u53f7";
                    break;
                // 51380224 is 0x3100000, with branch ids 0x3100001-0x3100003; the next blocks
                // start at 0x3110001, 0x3120001 and 0x3130001.
                case 51380224:
                    detail = "\u6e38\u620f\u52a9\u624b";
                    break;
                case 51380225:
                    detail = "\u70b9\u51fb\u6e38\u620f\u52a9\u624b\uff0d\u653b\u7565TAB";
                    break;
                case 51380226:
                    detail = "\u70b9\u51fb\u6e38\u620f\u52a9\u624b\uff0d\u793c\u5305TAB";
                    break;
                case 51380227:
                    detail = "\u70b9\u51fb\u6e38\u620f\u52a9\u624b\uff0d\u6d3b\u52a8TAB";
                    break;
                case 51445761:
                    detail = "\u70b9\u51fb\u6e38\u620f\u52a9\u624b\uff0d\u653b\u7565\u5217\u8868";
                    break;
                case 51511297:
                    detail = "\u70b9\u51fb\u6e38\u620f\u52a9\u624b\uff0d\u793c\u5305\u5217\u8868";
                    break;
                case 51511298:
                    detail = "\u70b9\u51fb\u6e38\u620f\u52a9\u624b\uff0d\u793c\u5305\u9886\u53d6\u6309\u94ae";
                    break;
                case 51576833:
                    detail = "\u70b9\u51fb\u6e38\u620f\u52a9\u624b\uff0d\u6d3b\u52a8\u5217\u8868";
                    break;
                // 52428800 is 0x3200000, with branch ids 0x3200001-0x320000C.
                case 52428800:
                    detail = "\u793c\u5305\u641c\u7d22\u7ed3\u679c";
                    break;
                case 52428801:
                    detail = "\u70b9\u51fb\u793c\u5305\u641c\u7d22\u7ed3\u679c\u5217\u8868";
                    break;
                case 52428802:
                    detail = "\u70b9\u51fb\u793c\u5305\u641c\u7d22\u7ed3\u679c\u9886\u53d6";
                    break;
                case 52428803:
                    detail = "\u70b9\u51fb\u793c\u5305\u641c\u7d22\u7ed3\u679c\u9884\u8ba2";
                    break;
                case 52428804:
                    detail = "\u70b9\u51fb\u793c\u5305\u641c\u7d22\u7ed3\u679c\u53d6\u6d88\u9884\u8ba2";
                    break;
                case 52428805:
                    detail = "\u70b9\u51fb\u793c\u5305\u641c\u7d22\u7ed3\u679c\u6dd8\u53f7";
                    break;
                case 52428806:
                    detail = "\u53ef\u80fd\u5c5e\u4e8e\u8be5\u6e38\u620f";
                    break;
                case 52428807:
                    detail = "\u70b9\u51fb\u793c\u5305\u641c\u7d22\u7ed3\u679csuggest";
                    break;
                case 52428808:
                    detail = "\u70b9\u51fb\u793c\u5305\u641c\u7d22\u7ed3\u679c\u5b9e\u65f6\u641c\u7d22\u9886\u53d6";
                    break;
                case 52428809:
                    detail = "\u70b9\u51fb\u793c\u641c\u7d22\u7ed3\u679c\u65f6\u641c\u7d22\u9884\u8ba2";
                    break;
                case 52428810:
                    detail = "\u70b9\u51fb\u793c\u641c\u7d22\u7ed3\u679c\u65f6\u641c\u7d22\u53d6\u6d88\u9884\u8ba2";
                    break;
                case 52428811:
                    detail = "\u70b9\u51fb\u793c\u641c\u7d22\u7ed3\u679c\u65f6\u641c\u7d22\u6dd8\u53f7";
                    break;
                case 52428812:
                    detail = "\u70b9\u51fb\u793c\u641c\u7d22\u7ed3\u679c\u65f6\u641c\u7d22\u6267\u8bcd";
                    break;
                // 53542912 (0x3310000) through 53936128 (0x3370000) are separate UI ids.
                case 53542912:
                    detail = "\u91d1\u5e01\u5546\u57ce\u4e3b\u9875";
                    break;
                case 53608448:
                    detail = "\u91d1\u5e01\u5546\u57ce\u5151\u6362\u8bb0\u5f55";
                    break;
                case 53673984:
                    detail = "\u91d1\u5e01\u5546\u57ce\u62bd\u5956";
                    break;
                case 53739520:
                    detail = "\u6e38\u620f\u6d3b\u52a8\u5217\u8868  ";
                    break;
                case 53739521:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6d3b\u52a8Item";
                    break;
                case 53739522:
                    detail = "\u70b9\u51fb\u6e38\u620f\u6d3b\u52a8\u5217\u8868\u5237\u65b0";
                    break;
                case 53805056:
                    detail = "\u5e94\u7528\u6d3b\u52a8\u5217\u8868  ";
                    break;
                case 53805057:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6d3b\u52a8Item";
                    break;
                case 53805058:
                    detail = "\u70b9\u51fb\u5e94\u7528\u6d3b\u52a8\u5217\u8868\u5237\u65b0";
                    break;
                case 53870592:
                    detail = "\u7cbe\u9009\u5217\u8868";
                    break;
                case 53870593:
                    detail = "\u70b9\u51fb\u7cbe\u9009\u5217\u8868\u9879";
                    break;
                case 53936128:
                    detail = "\u91d1\u5e01\u5546\u57ce\u5956\u54c1\u8be6\u60c5";
                    break;
                // 54525952 is 0x3400000; 54591488, 54657024 and 54722560 are 0x3410000, 0x3420000
                // and 0x3430000.
                case 54525952:
                    detail = "\u5b58\u53f7\u7bb1";
                    break;
                case 54525953:
                    detail = "\u70b9\u51fb\u5b58\u53f7\u7bb1\u793c\u5305";
                    break;
                case 54525954:
                    detail = "\u70b9\u51fb\u5b58\u53f7\u7bb1\u5185\u6d4b\u7801";
                    break;
                case 54525955:
                    detail = "\u70b9\u51fb\u5b58\u53f7\u7bb1\u5956\u54c1\uff08\u65e7\uff09";
                    break;
                case 54591488:
                    detail = "\u5b58\u53f7\u7bb1-\u793c\u5305";
                    break;
                case 54657024:
                    detail = "\u5b58\u53f7\u7bb1-\u5185\u6d4b\u7801";
                    break;
                case 54722560:
                    detail = "\u5b58\u53f7\u7bb1-\u5956\u54c1\uff08\u65e7\uff09";
                    break;
                // 54788096 (0x3440000) is flagged by nodeFlag and opens the first of the three
                // ranges that isUiNode and the default branch below treat by their low bits;
                // 54853632 (0x3450000) and 54919168 (0x3460000) open the other two. Only these
                // exact values and 54788097 have cases here.
                case 54788096:
                    detail = "\u5408\u4f5c\u9891\u9053";
                    break;
                case 54788097:
                    detail = "\u70b9\u51fb\u5408\u4f5c\u9891\u9053\u8f6e\u64ad\u56fe";
                    break;
                case 54853632:
                    detail = "\u5408\u4f5c\u89c6\u9891\u9875\u9762";
                    break;
                case 54919168:
                    detail = "\u5408\u4f5c\u54a8\u8be2\u9875\u9762";
                    break;
                // 54984704 is 0x3470000, just past the special ranges, so 0x347xxxx ids follow the
                // ordinary rules.
                case 54984704:
                    detail = "\u5408\u4f5cwap\u8be6\u60c5\u9875";
                    break;
                case 54984705:
                    detail = "\u70b9\u51fb\u5408\u4f5c\u8be6\u60c5\u9875\u4e0b\u8f7d";
                    break;
                case 54984706:
                    detail = "\u70b9\u51fb\u5408\u4f5c\u8be6\u60c5\u9875\u66f4\u65b0";
                    break;
                // 55640064 is 0x3510000, 55705600 is 0x3520000 and 55771136 is 0x3530000.
                case 55640064:
                    detail = "\u9884\u7ea6\u5217\u8868\u9875";
                    break;
                case 55640065:
                    detail = "\u70b9\u51fb\u9884\u7ea6\u5217\u8868item";
                    break;
                case 55640066:
                    detail = "\u70b9\u51fb\u9884\u7ea6\u6309\u94ae";
                    break;
                case 55640067:
                    detail = "\u70b9\u51fb\u5df2\u9884\u7ea6\u6309\u94ae";
                    break;
                case 55640068:
                    detail = "\u70b9\u51fb\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 55640069:
                    detail = "\u70b9\u51fb\u66f4\u65b0\u6309\u94ae";
                    break;
                case 55640070:
                    detail = "\u70b9\u51fb\u54a8\u8be2";
                    break;
                case 55640071:
                    detail = "\u70b9\u51fb\u653b\u7565";
                    break;
                case 55705600:
                    detail = "\u7ea2\u5305\u52a9\u624b\u9875";
                    break;
                case 55705601:
                    detail = "\u70b9\u51fb\u7ea2\u5305\u52a9\u624b\u8f6e\u64ad\u56fe";
                    break;
                case 55705602:
                    detail = "\u70b9\u51fb\u7ea2\u5305\u52a9\u624b\u5feb\u6377\u5165\u53e3";
                    break;
                case 55705603:
                    detail = "\u70b9\u51fb\u7ea2\u5305\u52a9\u624b\u8d44\u8baf\u66f4\u591a\u6309\u94ae";
                    break;
                case 55705604:
                    detail = "\u70b9\u51fb\u7ea2\u5305\u52a9\u624b\u8d44\u8bafitem";
                    break;
                case 55705605:
                    detail = "\u70b9\u51fb\u7ea2\u5305\u52a9\u624bbanner\u9879";
                    break;
                case 55705606:
                    detail = "\u70b9\u51fb\u7ea2\u5305\u52a9\u624bbanner\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 55705607:
                    detail = "\u70b9\u51fb\u7ea2\u5305\u52a9\u624bbanner\u66f4\u65b0\u6309\u94ae";
                    break;
                case 55705608:
                    detail = "\u70b9\u51fb\u7ea2\u5305\u52a9\u624bbanner\u91cd\u8bd5\u6309\u94ae";
                    break;
                case 55705609:
                    detail = "\u70b9\u51fb\u7ea2\u5305\u52a9\u624bbanner\u67e5\u770b\u6309\u94ae";
                    break;
                case 55705610:
                    detail = "\u70b9\u51fb\u7ea2\u5305\u52a9\u624bbanner\u591a\u6392icon";
                    break;
                case 55771136:
                    detail = "\u7075\u6d3b\u8fd0\u8425icon";
                    break;
                case 55771137:
                    detail = "\u70b9\u51fb\u7075\u6d3b\u8fd0\u8425icon";
                    break;
                // 57016320 is 0x3660000; 57016321 has no case here, so it reaches the default
                // branch, where its low byte of 1 gets the 0x3660000 label.
                case 57016320:
                    detail = "\u65b0\u81ea\u5b9a\u4e49\u5217\u8868";
                    break;
                case 57016322:
                    detail = "\u70b9\u51fb\u81ea\u5b9a\u4e49\u5217\u8868";
                    break;
                case 57016323:
                    detail = "\u70b9\u51fb\u81ea\u5b9a\u4e49\u5217\u8868\u4e0b\u8f7d";
                    break;
                case 57016324:
                    detail = "\u70b9\u51fb\u81ea\u5b9a\u4e49\u5217\u8868\u66f4\u65b0";
                    break;
                case 57016325:
                    detail = "\u70b9\u51fb\u81ea\u5b9a\u4e49\u5217\u8868\u91cd\u8bd5";
                    break;
                case 57016326:
                    detail = "\u70b9\u51fb\u81ea\u5b9a\u4e49\u5217\u8868\u5237\u65b0";
                    break;
                case 57016327:
                    detail = "\u70b9\u51fb\u81ea\u5b9a\u4e49\u5217\u8868banner\u9879";
                    break;
                case 57016328:
                    detail = "\u70b9\u51fb\u81ea\u5b9a\u4e49\u5217\u8868banner\u4e0b\u8f7d";
                    break;
                case 57016329:
                    detail = "\u70b9\u51fb\u81ea\u5b9a\u4e49\u5217\u8868banner\u66f4\u65b0";
                    break;
                case 57016330:
                    detail = "\u70b9\u51fb\u81ea\u5b9a\u4e49\u5217\u8868banner\u91cd\u8bd5";
                    break;
                case 57016331:
                    detail = "\u70b9\u51fb\u81ea\u5b9a\u4e49\u5217\u8868banner\u67e5\u770b";
                    break;
                // 57081856 (0x3670000), 57147392 (0x3680000) and 57212928 (0x3690000) follow.
                case 57081856:
                    detail = "\u573a\u666f\u5361\u7247\u66f4\u591a\u5217\u8868\u9875\u9762";
                    break;
                case 57081857:
                    detail = "\u70b9\u51fb\u573a\u666f\u5361\u7247\u66f4\u591a\u5217\u8868item\u9879";
                    break;
                case 57081858:
                    detail = "\u70b9\u51fb\u573a\u666f\u5361\u7247\u66f4\u591a\u5217\u8868\u4e0b\u8f7d\u6309\u94ae";
                    break;
                case 57081859:
                    detail = "\u70b9\u51fb\u573a\u666f\u5361\u7247\u66f4\u591a\u5217\u8868\u66f4\u65b0";
                    break;
                case 57081860:
                    detail = "\u70b9\u51fb\u573a\u666f\u5361\u7247\u66f4\u591a\u5217\u8868\u91cd\u8bd5";
                    break;
                case 57147392:
                    detail = "\u7b2c\u4e09\u65b9\u4e0b\u8f7d\u8be6\u60c5\u9875";
                    break;
                case 57147393:
                    detail = "\u70b9\u51fb\u7b2c\u4e09\u65b9\u4e0b\u8f7d\u8be6\u60c5\u9875\u4e0b\u8f7d";
                    break;
                case 57147394:
                    detail = "\u70b9\u51fb\u7b2c\u4e09\u65b9\u4e0b\u8f7d\u8be6\u60c5\u9875\u66f4\u65b0";
                    break;
                case 57212928:
                    detail = "\u591a\u6392\u4e13\u9898\uff08\u81ea\u52a8\u53d6\u6570\u636e\uff09\u66f4\u591a\u9875\u9762";
                    break;
                // 135266304 is 0x8100000 and 136314880 is 0x8200000.
                case 135266304:
                    detail = "\u7a7a\u95f4\u4e0d\u8db3\u9875\u9762";
                    break;
                case 135266305:
                    detail = "\u70b9\u51fb\u7a7a\u95f4\u4e0d\u8db3\u7acb\u5373\u6e05\u7406\u6309\u94ae";
                    break;
                case 136314880:
                    detail = "\u5378\u8f7d\u6b8b\u7559\u9875\u9762";
                    break;
                case 136314881:
                    detail = "\u70b9\u51fb\u5378\u8f7d\u6b8b\u7559\u7acb\u5373\u6e05\u7406\u6309\u94ae";
                    break;
                // 1342177280 is 0x50000000; the families 0x50020000 through 0x50080000 below share
                // its top bits, as does nodeFlag's 1342767104 (0x50090000), which has no case
                // here.
                case 1342177280:
                    detail = "\u8bba\u575b\u9996\u9875";
                    break;
                case 1342308352:
                    detail = "\u66f4\u591a\u7248\u5757\u9875\u9762";
                    break;
                case 1342308353:
                    detail = "\u66f4\u591a\u7248\u5757--\u70b9\u51fb\u5217\u8868\u9879";
                    break;
                case 1342373888:
                    detail = "\u7248\u5757\u8be6\u60c5\u9875\u9762";
                    break;
                case 1342373889:
                    detail = "\u7248\u5757\u8be6\u60c5--\u70b9\u51fb\u53d1\u5e16";
                    break;
                case 1342373890:
                    detail = "\u7248\u5757\u8be6\u60c5--\u70b9\u51fb\u6211\u7684\u5e16\u5b50";
                    break;
                case 1342373891:
                    detail = "\u7248\u5757\u8be6\u60c5--\u70b9\u51fb\u6211\u7684\u6536\u85cf";
                    break;
                case 1342373892:
                    detail = "\u7248\u5757\u8be6\u60c5--\u70b9\u51fb\u5217\u8868\u9879";
                    break;
                case 1342373893:
                    detail = "\u7248\u5757\u8be6\u60c5--\u70b9\u51fb\u6295\u7968";
                    break;
                case 1342439424:
                    detail = "\u5e16\u5b50\u8be6\u60c5\u9875\u9762";
                    break;
                case 1342439425:
                    detail = "\u5e16\u5b50\u8be6\u60c5--\u70b9\u51fb\u6536\u85cf\u53d6\u6d88\u6536\u85cf";
                    break;
                case 1342439426:
                    detail = "\u5e16\u5b50\u8be6\u60c5--\u70b9\u51fb\u67e5\u770b\u697c\u4e3b";
                    break;
                case 1342439427:
                    detail = "\u5e16\u5b50\u8be6\u60c5--\u70b9\u51fb\u70b9\u8d5e";
                    break;
                case 1342439428:
                    detail = "\u5e16\u5b50\u8be6\u60c5--\u70b9\u51fb\u56de\u5e16";
                    break;
                case 1342504960:
                    detail = "\u53d1\u5e16\u9875\u9762";
                    break;
                case 1342504961:
                    detail = "\u53d1\u5e16\u9875\u9762--\u70b9\u51fb\u53d1\u5e16";
                    break;
                case 1342570496:
                    detail = "\u6211\u7684\u5e16\u5b50\u9875\u9762";
                    break;
                case 1342570497:
                    detail = "\u70b9\u51fb\u6211\u7684\u4e3b\u9898\u5217\u8868\u9879";
                    break;
                case 1342570498:
                    detail = "\u70b9\u51fb\u6211\u7684\u56de\u590d\u5217\u8868\u9879";
                    break;
                case 1342636032:
                    detail = "\u6211\u7684\u6536\u85cf\u9875\u9762";
                    break;
                case 1342636033:
                    detail = "\u70b9\u51fb\u5217\u8868\u9879";
                    break;
                case 1342636034:
                    detail = "\u70b9\u51fb\u5220\u9664\u6536\u85cf";
                    break;
                case 1342701568:
                    detail = "\u641e\u673a\u9875\u9762";
                    break;
                case 1342701569:
                    detail = "\u70b9\u51fb\u6295\u7968";
                    break;
                case 1342701570:
                    detail = "\u70b9\u51fb\u5217\u8868\u9879*";
                    break;
                // Ids with no exact case land here; itemIndex takes the low 16 bits and the inner
                // switch is on the upper 16 bits with the low ones cleared.
                default:
                    int itemIndex = (int) id & 0xffff;

                    // For 54788355 (0x3440103) the inner switch sees 0x3440000, which is 54788096,
                    // and itemIndex is 0x0103.
                    switch ((int) id & ~0xffff) {
                        case 54788096:
                        case 54853632:
                        case 54919168:
                            // First test: only bits 8-15 set, so low byte 0 and high byte 1 to
                            // 0xFF, as with 0x3440100. The exact 0x3440000, 0x3450000 and
                            // 0x3460000 values have their own cases, so itemIndex is never 0 here.
                            if ((itemIndex | 0x0000FF00) == 0x0000FF00
                                    && itemIndex >= 0x00000100 && itemIndex <= 0x0000FF00) {
                                detail = "\u76f8\u5173tab";
                                break;
                            } else if (itemIndex < 0x00000100) {
                                detail = "\u70b9\u51fb\u76f8\u5173tab";
                                break;
                            } else if ((itemIndex | 0x0000FF01) == 0x0000FF01) {
                                detail = "\u70b9\u51fb\u66f4\u591a";
                                break;
                            } else if ((itemIndex | 0x0000FF02) == 0x0000FF02) {
                                detail = "\u70b9\u51fbitem";
                                break;
                            } else if ((itemIndex | 0x0000FF03) == 0x0000FF03) {
                                detail = "\u70b9\u51fb\u5f39\u6846\u7acb\u5373\u4e0b\u8f7d";
                                break;
                            } else if ((itemIndex | 0x0000FF04) == 0x0000FF04) {
                                detail = "\u70b9\u51fbbanner\u9879";
                                break;
                            } else if ((itemIndex | 0x0000FF05) == 0x0000FF05) {
                                detail = "\u70b9\u51fbbanner\u4e0b\u8f7d\u6309\u94ae";
                                break;
                            } else if ((itemIndex | 0x0000FF06) == 0x0000FF06) {
                                detail = "\u70b9\u51fbbanner\u66f4\u65b0\u6309\u94ae";
                                break;
                            } else if ((itemIndex | 0x0000FF07) == 0x0000FF07) {
                                detail = "\u70b9\u51fbbanner\u91cd\u8bd5\u6309\u94ae";
                                break;
                            } else if ((itemIndex | 0x0000FF08) == 0x0000FF08) {
                                detail = "\u70b9\u51fbbanner\u67e5\u770b\u6309\u94ae";
                            }
                            // Low bytes 9 through 0xFF with a non-zero high byte pass none of the
                            // tests above, so detail stays "".
                            break;
                        case 57016320:
                            // Only a low byte of 1 is labelled, whatever the high byte: 57016321
                            // (0x3660001) and 57016577 (0x3660101) both qualify, and other
                            // unmatched 0x366xxxx ids return "".
                            if ((itemIndex & 0xff) == 1) {
                                detail = "\u70b9\u51fb\u65b0\u81ea\u5b9a\u4e49\u5217\u8868tab";
                            }
                            break;
                        // Every other unmatched id is echoed back as text; for example 41943040, a
                        // nodeFlag id with no case of its own, yields "UNDEFINED = 41943040 ".
                        default:
                            detail = "UNDEFINED = " + id + " ";
                            break;
                    }
                    break;
            }
        }

        return detail;
    }

    /**
     * Appends finalSkipOp as the last op code, reads the path, records it in TableAnalysisDao
     * beside a JSON description of the chosen item, and returns the path. The JSON is built only
     * when ri is non-null and pos is at least 0; otherwise "" is recorded beside the path.
     * appendId and getPath lock separately, so another thread's change can land between them.
     */
    public static String reportOpPath(Context context, int finalSkipOp, AppSearchInfo ri, int pos) {
        // The int widens to a long. If the append is ignored, for example as a repeat of the
        // nearest UI id, cachedPath may still be set, and getPath then returns it without
        // reporting again.
        appendId(finalSkipOp);
        String path = getPath();
        JSONObject job = null;
        if (ri != null && pos >= 0) {
            try {
                // The object exists before any put, so if a put throws, job stays non-null and the
                // keys already added are still recorded.
                job = new JSONObject();
                // A carousel item keeps its id in startTime and its target url in title.
                job.put("ID", ri.getStartTime());
                // INDEX carries pos as given; negative positions never reach here because of the
                // check above.
                job.put("INDEX", pos);
                job.put("URL", ri.getTitle());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.debug("opPathAnalysisAD JSONObject:" + job);
        }

        String finalOpPath = path;
        Logger.debug("opPathAnalysisAD path:" + finalOpPath);
        // A null job is recorded as "", so record always receives a non-null second string, and
        // the returned value is the same path that was recorded.
        TableAnalysisDao.getInstance().record(finalOpPath, job == null ? "" : job.toString());
        return finalOpPath;
    }

    /**
     * Shorthand with no item details: pos -1 skips the JSON, so only the path and "" are recorded.
     */
    public static String reportOpPathSimple(Context context, int finalSkipOp) {
        return reportOpPath(context, finalSkipOp, null, -1);
    }
}
