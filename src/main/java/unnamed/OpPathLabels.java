package unnamed;

import com.priravan.plugin.framework.BySDKLibInvoke;

public class OpPathLabels {

	private static TreeNode pendingTask;
	private static TreeNode currentNode;
	private static StringBuilder logBuffer;
	private static String cachedPath;
	private static boolean backwardMode;

	private static Object lock = new Object();

	static public boolean enabled = true;
	static public boolean logEnabled = true;

	public static void reset() {
		synchronized (lock) {
			enabled = Logger2.isEnabled();
			logEnabled = Logger2.isEnabled();
			// The head is never part of the path: every walk stops on it and buildPathString
			// starts after it.
			pendingTask = new LeafNode(null, 65536L);
			currentNode = pendingTask;
			if (null == logBuffer) {
				logBuffer = new StringBuilder();
			} else {
				logBuffer.delete(0, logBuffer.length());
			}
			cachedPath = null;
			backwardMode = false;
			if (logEnabled) {
				Logger2.debug("path->" + buildPathString());
			}
		}
	}

	@BySDKLibInvoke
	public static String getPath() {
		synchronized (lock) {
			// The path is rebuilt and reported only after a change cleared the cache, so repeated
			// reads report it once.
			if (null == cachedPath) {
				cachedPath = buildPathString();
				reportCurrentPath();
			}
			return cachedPath;
		}
	}

	private static void reportCurrentPath() {
		reportPath(cachedPath, null);
	}

	public static void reportPath(String path, String mParamLabel) {
		if (!enabled || null == path) {
			return;
		}
		// One label that is not a number stops the whole report. Empty labels from doubled or
		// trailing commas are skipped.
		try {
			StringBuilder builder = new StringBuilder();
			String[] labels = path.split(",");
			for (String label : labels) {
				if (!StringUtils2.isEmpty((CharSequence) label)) {
					String code = Long.toHexString(Long.parseLong(label));
					// Pads the hex to 8 digits, or to 12 for 11-digit values. Example: 65536 is
					// 10000 in hex, printed as 0x00010000. Other lengths get no prefix.
					if (code.length() == 5) {
						code = "0x000" + code;
					} else if (code.length() == 6) {
						code = "0x00" + code;
					} else if (code.length() == 7 || code.length() == 11) {
						code = "0x0" + code;
					}
					builder.append(describeOpCode(Long.parseLong(label))).append(label).append("(").append(code).append(")").append(",");
				}
			}
			if (builder.toString().length() > 0) {
				Logger2.info("{path->}" + "发送路径 " + builder.toString());
			}
		} catch (Exception e) {
			Logger2.error(e);
		}
	}

	private static String buildPathString() {
		TreeNode node = pendingTask.getNext();
		if (null == node) {
			return "";
		}
		StringBuilder pathBuilder = new StringBuilder();
		pathBuilder.append(node.getId());
		while (null != node.getNext()) {
			node = node.getNext();
			pathBuilder.append(',').append(node.getId());
		}
		return pathBuilder.toString();
	}

	public static void appendIds(String str) {
		// str must not be null. An empty string gives one empty entry that fails parsing. Ids
		// before a bad entry stay appended.
		String[] nodeIds = str.split(",");
		if (null != nodeIds && nodeIds.length > 0) {
			try {
				for (int i = 0; i < nodeIds.length; i++) {
					appendId(Long.valueOf(nodeIds[i]));
				}
			} catch (NumberFormatException e) {
				Logger2.error(e);
			}
		}
	}

	public static void appendId(long id) {
		appendOrBacktrack(id, true);
	}

	private static void appendOrBacktrack(long opCode, boolean checkUiNode) {
		synchronized (lock) {
			if (backwardMode) {
				if (0L == opCode) {
					if (logEnabled) {
						Logger2.warn("path->Backward append " + describeOpCode(opCode) + " ignored.");
					}
				} else if (isUiNode(opCode)) {
					TreeNode child = currentNode;
					TreeNode parent = currentNode;
					// Walks from the tail toward the head and cuts after the node just before the
					// last UI node passed, so the matched UI node keeps its trailing non-UI nodes.
					// Example: head, L1, B1, L2, B2 with L1 matching leaves head, L1, B1. With no
					// match the path is unchanged.
					while (child != pendingTask) {
						if (child instanceof LeafNode) {
							if (child.getId() == opCode) {
								parent.setNext((TreeNode) null);
								currentNode = parent;
								break;
							}
							parent = child.getParent();
						}
						child = child.getParent();
					}
					if (logEnabled) {
						Logger2.debug("path->Backward append " + describeOpCode(opCode));
						buildPathString();
					}
				} else {
					addNode(createNode(opCode), checkUiNode);
					if (logEnabled) {
						Logger2.debug("path->Backward append " + describeOpCode(opCode));
						buildPathString();
					}
				}
				// Backward mode lasts for exactly one append, whichever branch ran, including an
				// ignored zero id.
				backwardMode = false;
			} else {
				if (0L == opCode) {
					Logger2.warn("path->Append " + describeOpCode(opCode) + " ignored.");
				} else {
					addNode(createNode(opCode), checkUiNode);
					if (logEnabled) {
						Logger2.debug("path->Append " + describeOpCode(opCode));
						buildPathString();
					}
				}
			}
		}
	}

	// UI node ids fit in an int and either have the low 16 bits clear, or lie in the
	// 0x344/0x345/0x346 ranges with the low 8 bits clear.
	private static boolean isUiNode(long id) {
		if (id > 0x7fffffffL) {
			return false;
		}
		// Example: 0x3450100 has its low 16 bits set, but it matches the 0x345 mask with its low 8
		// bits clear, so it is a UI node.
		return (id | 0xffffffffffff0000L) == 0xffffffffffff0000L
				|| ((id & 0x3440000L) == 0x3440000L
				|| (id & 0x3450000L) == 0x3450000L
				|| (id & 0x3460000L) == 0x3460000L)
				&& (id | 0xffffffffffffff00L) == 0xffffffffffffff00L;
	}

	private static TreeNode createNode(long id) {
		TreeNode mPathNode;
		if (isUiNode(id)) {
			mPathNode = new LeafNode(null, id);
		} else {
			mPathNode = new BranchNode(null, id);
		}
		mPathNode.setFlag(nodeFlag(id));
		return mPathNode;
	}

	private static long nodeFlag(long id) {
		// Every listed id shares flag 1, so alterNode treats any of them as replaceable by any
		// other. All other ids get -1.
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

	private static void addNode(TreeNode node, boolean isUiNode) {
		if (node instanceof BranchNode) {
			// A non-UI id after a non-UI tail first cuts back to the last UI node, so only the
			// newest non-UI id follows each UI node. With no UI node on the path nothing is cut
			// and the chain grows.
			if (currentNode instanceof BranchNode && isUiNode) {
				// synchronized is reentrant, so taking the lock again under appendOrBacktrack does
				// not block.
				removeToLastUiNode();
			}
		} else if (node instanceof LeafNode) {
			TreeNode last = currentNode;
			// With no UI node on the path the walk stops on the head, whose id is 65536, so a
			// first UI id of 65536 is dropped. Otherwise a UI id equal to the last UI node on the
			// path is not appended again.
			while (pendingTask != last && !(last instanceof LeafNode)) {
				last = last.getParent();
			}
			if (last.getId() == node.getId()) {
				return;
			}
		}
		currentNode.setNext(node);
		currentNode = node;
		if (logBuffer.length() != 0) {
			logBuffer.append(',');
		}
		// logBuffer keeps every id appended since reset, including ones later cut from the path.
		logBuffer.append(node.getId());
		cachedPath = null;
	}

	public static LeafNode getLastUiNode() {
		synchronized (lock) {
			TreeNode last = currentNode;
			while (pendingTask != last) {
				if (last instanceof LeafNode) {
					if (logEnabled) {
						Logger2.debug("path->getLastPathUiNode!");
						buildPathString();
					}
					return (LeafNode) last;
				}
				last = last.getParent();
			}
			if (logEnabled) {
				Logger2.debug("path->[X] getLastPathUiNode");
				buildPathString();
			}
			return null;
		}
	}

	public static boolean removeToLastUiNode() {
		synchronized (lock) {
			TreeNode last = currentNode;
			while (pendingTask != last) {
				if (last instanceof LeafNode) {
					last.setNext((TreeNode) null);
					currentNode = last;
					cachedPath = null;
					if (logEnabled) {
						Logger2.debug("path->RemoveToLastPathUiNode!");
						buildPathString();
					}
					return true;
				}
				last = last.getParent();
			}
			if (logEnabled) {
				Logger2.debug("path->[X] RemoveToLastPathUiNode");
				buildPathString();
			}
			return false;
		}
	}

	/**
	 * Reports the path as it stands now and arms backward mode for the next append only.
	 */
	public static void beginBackward() {
		synchronized (lock) {
			backwardMode = true;
			cachedPath = buildPathString();
			reportCurrentPath();
		}
	}

	/**
	 * Searches from the head, so the first match wins. With backward the match itself is dropped
	 * too, keeping the path up to its parent.
	 */
	public static boolean removeForward(long id, boolean backward) {
		synchronized (lock) {
			if (0L != id) {
				TreeNode child = pendingTask.getNext();
				while (null != child) {
					if (child.getId() == id) {
						if (backward) {
							TreeNode next = child.getParent();
							next.setNext((TreeNode) null);
							currentNode = next;
						} else {
							child.setNext((TreeNode) null);
							currentNode = child;
						}
						cachedPath = null;
						if (logEnabled) {
							Logger2.debug("path->" + (backward ? "Remove forward from [" : "Remove forward from (") + describeOpCode(id));
							buildPathString();
						}
						return true;
					}
					child = child.getNext();
				}
				if (logEnabled) {
					Logger2.debug("path->" + (backward ? "[X] Remove forward from [" : "[X] Remove forward from (") + describeOpCode(id));
					buildPathString();
				}
				return false;
			} else {
				if (logEnabled) {
					Logger2.warn("path->" + (backward ? "Remove forward from [" : "Remove forward from (") + describeOpCode(id) + " ignored.");
				}
				return false;
			}
		}
	}

	/**
	 * Searches from the tail toward the head, so the latest match wins. backward works as in
	 * removeForward.
	 */
	public static boolean removeBackward(long id, boolean backward) {
		synchronized (lock) {
			if (0L != id) {
				TreeNode child = currentNode;
				while (pendingTask != child) {
					if (child.getId() == id) {
						if (backward) {
							TreeNode next = child.getParent();
							next.setNext((TreeNode) null);
							currentNode = next;
						} else {
							child.setNext((TreeNode) null);
							currentNode = child;
						}
						cachedPath = null;
						if (logEnabled) {
							Logger2.debug("path->" + (backward ? "Remove backward to [" : "Remove backward to (") + describeOpCode(id));
							buildPathString();
						}
						return true;
					}
					child = child.getParent();
				}
				if (logEnabled) {
					Logger2.debug("path->" + (backward ? "[X] Remove backward to [" : "[X] Remove backward to (") + describeOpCode(id));
					buildPathString();
				}
				return false;
			} else {
				if (logEnabled) {
					Logger2.warn("path->" + (backward ? "Remove backward to [" : "Remove backward to (") + describeOpCode(id) + " ignored.");
				}
				return false;
			}
		}
	}

	public static boolean alterNodeValue(int id, int newId) {
		// Returns before taking the lock. An id not found is handled by appending newId, which
		// also uses up a pending backward mode.
		if (id == newId || id == 0) {
			return true;
		}
		synchronized (lock) {
			TreeNode child = currentNode;
			while (pendingTask != child) {
				if (child.getId() == id) {
					TreeNode parent = child.getParent();
					if (!parent.replaceChild(Integer.valueOf(newId))) {
						if (newId == 0) {
							parent.setNext((TreeNode) null);
							currentNode = parent;
							cachedPath = null;
							if (logEnabled) {
								Logger2.warn("path->Alter " + describeOpCode(id) + " to " + describeOpCode(newId) + " ignored.");
								buildPathString();
							}
							return false;
						}
						TreeNode node = createNode(newId);
						currentNode = node;
						parent.setNext(node);
					} else {
						TreeNode next = parent;
						// After replaceChild succeeds, the tail is wherever the list now ends.
						while (next.getNext() != null) {
							next = next.getNext();
						}
						currentNode = next;
					}
					cachedPath = null;
					if (logEnabled) {
						Logger2.debug("path->Alter " + describeOpCode(id) + " to " + describeOpCode(newId));
						buildPathString();
					}
					return true;
				}
				child = child.getParent();
			}
			if (logEnabled) {
				Logger2.debug("path->[?] Alter " + describeOpCode(id) + " to " + describeOpCode(newId));
			}
			appendId(newId);
			return true;
		}
	}

	public static boolean alterNode(long id) {
		long flag = nodeFlag(id);
		synchronized (lock) {
			if (-1L != flag) {
				// Replaces the nearest node whose id carries the same flag. An id with flag -1 is
				// simply appended.
				TreeNode child = currentNode;
				while (pendingTask != child) {
					if (nodeFlag(child.getId()) == flag) {
						TreeNode parent = child.getParent();
						if (!parent.replaceChild(Long.valueOf(id))) {
							if (0L == id) {
								parent.setNext((TreeNode) null);
								currentNode = parent;
								cachedPath = null;
								if (logEnabled) {
									Logger2.warn("path->Alter " + describeOpCode(id) + " ignored.");
									buildPathString();
								}
								return false;
							}
							TreeNode node = createNode(id);
							currentNode = node;
							parent.setNext(node);
						} else {
							TreeNode next = parent;
							while (next.getNext() != null) {
								next = next.getNext();
							}
							currentNode = next;
						}
						cachedPath = null;
						if (logEnabled) {
							Logger2.debug("path->Alter " + describeOpCode(id));
							buildPathString();
						}
						return true;
					}
					child = child.getParent();
				}
				if (logEnabled) {
					Logger2.debug("path->[?] Alter " + describeOpCode(id));
				}
				appendId(id);
				return true;
			} else {
				appendId(id);
				return true;
			}
		}
	}

}
