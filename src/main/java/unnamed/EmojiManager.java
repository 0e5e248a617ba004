/*
 * Keeps three groups of emoji entries, each entry pairing a code and optional text from the asset
 * file emoji.ini with a drawable from the emoji resource package. loadAsync checks the emoji theme
 * through AppManager and parses the file only when the theme file exists and nothing is loaded
 * yet. After a parse that completes, it tells registered listeners. Later, insertEmoji and
 * findCodeByText read the same lists, so they only see entries once loading has finished. The
 * singleton, the lists and the cached Resources are shared by every caller.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.priravan.market.control.AppManager;
import com.priravan.market.model.ThemeInfo;
import com.azyx.play.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EmojiManager
{

	/**
	 * Created by the first getInstance call with that call's Context; contexts passed later are
	 * ignored.
	 */
	private static EmojiManager instance;

	/**
	 * In each list, an entry's index is its position within its section of emoji.ini, and
	 * insertEmoji's index argument refers to that position.
	 */
	private List<EmojiEntry> textEmojis;
	private List<EmojiEntry> assetEmojis;
	private List<EmojiEntry> extraEmojis;
	private List<EmojiListener> listeners;
	/**
	 * Filled lazily by getResources; it stays null after a failed lookup, so the next call tries
	 * again.
	 */
	private Resources resources;
	private Context context;
	/**
	 * Used as both the width and the height of the drawable bounds that insertEmoji sets.
	 */
	private int emojiSize;
	/**
	 * Set only after a full parse; from then on loadAsync only notifies listeners instead of
	 * parsing again.
	 */
	private boolean loaded = false;
	/**
	 * Stops a second loadAsync from starting a task while one is queued or running; the task
	 * clears it when it ends.
	 */
	private boolean loading = false;

	public interface EmojiListener
	{
		void onLoaded();

		void onUnloaded();
	}

	/**
	 * Type code of the emoji_a group
	 */
	public static final int ASSET_TYPE = 2448;
	/**
	 * Type code of the emoji_t group
	 */
	public static final int TEXT_TYPE = 2449;
	/**
	 * Type code of the emoji_e group
	 */
	public static final int EXTRA_TYPE = 2450;
	
	private static final String EMOJI_PACKAGE = "cn.goapk.market.skin.emoji";

	public class EmojiEntry
	{
		public Drawable drawable;

		public String text;

		public String code;
	}

	private EmojiManager(Context context)
	{
		this.context = context;
		textEmojis = new ArrayList<EmojiEntry>();
		assetEmojis = new ArrayList<EmojiEntry>();
		extraEmojis = new ArrayList<EmojiEntry>();
		listeners = new ArrayList<EmojiListener>();
		emojiSize = this.context.getResources().getDimensionPixelSize(
				R.dimen.emoji_input_width);
	}

	public static synchronized EmojiManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new EmojiManager(context);
		}
		return instance;
	}

	/**
	 * With no emoji theme it asks AppManager to refresh and notifies nobody. When the theme file
	 * is missing, wait4Loaded chooses between telling listeners onUnloaded and starting a silent
	 * download. delay adds a 2000 ms sleep before parsing.
	 */
	public void loadAsync(final boolean wait4Loaded, final boolean delay)
	{
		if (!loading)
		{
			loading = true;
			TaskRunner.execute(new Runnable()
			{
				@Override
				public void run()
				{
					ThemeInfo t = AppManager.getInstance(context).getEmojiTheme();
					if (t == null)
					{
						AppManager.getInstance(context).refreshAll();
					}
					else if (AppManager.getInstance(context).getThemeFile(t) != null)
					{
						if (!loaded)
						{
							loadEmojiConfig(delay);
						}
						else
						{
							notifyLoaded();
						}
					}
					else if (wait4Loaded)
					{
						notifyUnloaded();
					}
					else
					{
						SilentDownloadManager.getInstance(context).downloadSilently(t, false);
					}

					loading = false;
				}
			});
		}
	}

	/**
	 * Each emoji_a, emoji_e or emoji_t line selects a group and its drawable array, and resets the
	 * index. Every later "code=text" line becomes the next entry of that group. For example, after
	 * emoji_t, "x=y" gives code x, text y and the first drawable, and a following "z" gives code
	 * z, text null and the second drawable.
	 */
	private void loadEmojiConfig(boolean delay)
	{
		try
		{
			// Clearing first means a reload replaces the entries instead of appending a second
			// copy.
			assetEmojis.clear();
			textEmojis.clear();
			extraEmojis.clear();
			
			if (delay) Thread.sleep(2000);
			
			InputStream is = context.getAssets().open("emoji.ini");
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			try
			{
			String line;
			int type = 0;
			Drawable[] drawables = null;
			int index = 0;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("//"))
				{
					continue;
				}
				if (line.equals("emoji_a"))
				{
					drawables = loadAssetDrawables();
					type = ASSET_TYPE;
					index = 0;
					continue;
				}
				if (line.equals("emoji_e"))
				{
					drawables = loadExtraDrawables();
					type = EXTRA_TYPE;
					index = 0;
					continue;
				}
				if (line.equals("emoji_t"))
				{
					drawables = loadTextDrawables();
					type = TEXT_TYPE;
					index = 0;
					continue;
				}
				// An entry line before any section header throws. The catch below ends the load
				// with loaded still false, and no listener is notified.
				if (drawables == null || type == 0)
				{
					throw new IllegalArgumentException("资源配置有问题:" + line);
				}
				String[] fields = line.split("=");
				EmojiEntry entry = new EmojiEntry();
				// A section needs at least as many drawables as entry lines; an extra line throws
				// and ends the load the same way.
				entry.drawable = drawables[index];
				entry.text = fields.length >= 2 ? fields[1] : null;
				entry.code = fields[0];
				switch (type)
				{
				case ASSET_TYPE:
					assetEmojis.add(entry);
					break;
				case TEXT_TYPE:
					textEmojis.add(entry);
					break;
				case EXTRA_TYPE:
					extraEmojis.add(entry);
					break;
				}
				index++;
			}
			}
			finally
			{
				reader.close();
			}
			// Reached only when every line parsed, so listeners never hear onLoaded after a
			// partial parse.
			loaded = true;
			notifyLoaded();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the emoji_a string array in the emoji package. It returns an empty array when those
	 * resources are unavailable.
	 */
	public Drawable[] loadAssetDrawables()
	{

		if (getResources() == null)
			return new Drawable[0];

		int id = getResources().getIdentifier("emoji_a", "array",
				EMOJI_PACKAGE);
		return loadDrawableArray(id);
	}

	public Drawable[] loadTextDrawables()
	{

		if (getResources() == null)
			return new Drawable[0];

		int id = getResources().getIdentifier("emoji_t", "array",
				EMOJI_PACKAGE);
		return loadDrawableArray(id);
	}

	public Drawable[] loadExtraDrawables()
	{

		if (getResources() == null)
			return new Drawable[0];

		int id = getResources().getIdentifier("emoji_e", "array",
				EMOJI_PACKAGE);
		return loadDrawableArray(id);
	}

	/**
	 * Fetched from AppManager on first use. An exception is logged and null is returned.
	 */
	public Resources getResources()
	{
		if (this.resources == null)
		{
			try
			{
				this.resources = AppManager.getInstance(
						this.context).getEmojiResources();
			}
			catch(Exception e)
			{
				Logger.error(e);
			}

		}

		return resources;
	}

	/**
	 * Each name in the string array is resolved to a drawable in the same package, and array order
	 * is kept so that drawable i matches entry line i of the section.
	 */
	private Drawable[] loadDrawableArray(int array)
	{
		String[] names = getResources().getStringArray(array);
		Drawable[] drawables = new Drawable[names.length];
		for (int i = 0; i < names.length; i++)
		{
			int id = getResources().getIdentifier(names[i], "drawable",
					EMOJI_PACKAGE);
			drawables[i] = getResources().getDrawable(id);
		}

		return drawables;
	}

	/**
	 * Replaces the selection with the entry's text for the asset and text groups, or with its code
	 * for the extra group. Only the extra group gets an ImageSpan, sized emojiSize square.
	 * Example: selStart 3, selEnd 5 and a 4-character extra code deletes chars 3 to 5, inserts the
	 * code at 3 and spans 3 to 7.
	 */
	public void insertEmoji(int index, int type,
			SpannableStringBuilder builder, int selStart, int selEnd)
	{
		if (selEnd > selStart)
			builder.delete(selStart, selEnd);
		CharSequence seq = null;

		switch (type)
		{
		case ASSET_TYPE:
			seq = assetEmojis.get(index).text;
			builder.insert(selStart, seq);
			break;

		case TEXT_TYPE:
			seq = textEmojis.get(index).text;
			builder.insert(selStart, seq);
			break;

		case EXTRA_TYPE:
			seq = extraEmojis.get(index).code;
			builder.insert(selStart, seq);
			break;
		}

		if (type == EXTRA_TYPE)
		{
			Drawable d = extraEmojis.get(index).drawable;
			// ImageSpan sizes itself from the drawable bounds, so the bounds must be set before
			// the span is made.
			d.setBounds(0, 0, emojiSize, emojiSize);
			ImageSpan span = new ImageSpan(d);
			builder.setSpan(span, selStart, selStart + seq.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Despite its parameter name, this matches the argument against each entry's text. It searches
	 * the text group, then the asset group, and returns the code of the first match. The extra
	 * group is never searched, and null means no match.
	 */
	public String findCodeByText(String code)
	{
		for (int i = 0; i < textEmojis.size(); i++)
		{
			EmojiEntry e = textEmojis.get(i);
			if (e.text.equals(code))
			{
				return e.code;
			}
		}
		for (int a = 0; a < assetEmojis.size(); a++)
		{
			EmojiEntry e = assetEmojis.get(a);
			if (e.text.equals(code))
			{
				return e.code;
			}
		}

		return null;
	}

	public void addListener(EmojiListener listener)
	{
		synchronized (listeners)
		{
			// Null and duplicate listeners are ignored, so each listener is called at most once
			// per notification.
			if (listener != null && !listeners.contains(listener))
			{
				listeners.add(listener);
			}
		}
	}

	public void removeListener(EmojiListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	private void notifyLoaded()
	{
		// The listeners lock is held while every callback runs, so adding or removing from another
		// thread waits until the loop ends.
		synchronized (listeners)
		{
			for (EmojiListener l : listeners)
			{
				l.onLoaded();
			}
		}
	}

	private void notifyUnloaded()
	{
		synchronized (listeners)
		{
			for (EmojiListener l : listeners)
			{
				l.onUnloaded();
			}
		}
	}
}
