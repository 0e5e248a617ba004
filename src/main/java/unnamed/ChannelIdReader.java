/*
 * Reads the channel ini asset for a fixed market package and returns two slots whose contents
 * depend on how that package is installed. For an updated system app, slot 0 comes from the code
 * path in the system package list, read through Resources or a raw zip scan. Slot 1 comes from the
 * installed package's own assets. Every reader returns an empty string on its own errors.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 读取渠道ID
 */
public class ChannelIdReader {

	private Context context;

	public ChannelIdReader(Context context) {
		this.context = context;
	}

	/**
	 * 根据应用的安装类型读取渠道信息。
	 */
	public String[] readChannelIds() {
		PackageManager pm = context.getPackageManager();
		// Slot 0 holds the system-side value and slot 1 the installed-package value. If a lookup
		// throws, slots not yet assigned stay null: for example, a missing package leaves both
		// null.
		String[] ids = new String[2];
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo("cn.goapk.market",
					PackageManager.GET_UNINSTALLED_PACKAGES);

			if (applicationInfo == null) {
				ids[0] = "";
				ids[1] = "";
			} else if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
				// 判断是否是系统更新包
				ids[0] = readIniFromCodePath();
				ids[1] = readIniFromMarketPackage();
			} else if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				// 判断是否是系统包
				ids[0] = readIniFromMarketPackage();
				ids[1] = "";
			} else {
				ids[0] = "";
				ids[1] = readIniFromMarketPackage();
			}
		} catch (Exception e) {
			Logger.debug("获取ID出错!  " + e.toString());
		}
		return ids;
	}

	/**
	 * 从应用程序的码文件(code path) 中读取goapk.ini文件。
	 */
	private String readIniFromCodePath() {
		String result = "";

		// A null or empty path from the package list skips all reading and yields "".
		String codePath = findCodePathFromPackagesXml();

		if (codePath != null && !codePath.equals("")) {
			try {
				// 先读渠道信息
				Resources res = DeviceUtils.getResourcesForApk(context, codePath);
				if (res != null) {
					// Resources built for the APK at codePath are tried first. Only when none can
					// be built does the raw zip scan run.
					result = readIniFromAssets(res.getAssets());
				} else {

					// 如果上面的方法执行不成功，则使用下面的方法
					result = readIniFromApkFile(codePath);
				}
			} catch (Exception e) {
				Logger.warn(e.toString());
			}
		}
		return result;
	}

	/**
	 * 使用ZipInputStream直接读取APK包文件来获取ini文件中的内容。
	 */
	private String readIniFromApkFile(String apkFileName) {
		File apkFile = new File(apkFileName);
		String result = "";
		if (apkFile.exists()) {
			ByteArrayOutputStream out = null;
			ZipInputStream is = null;
			try {
				 
				is = new ZipInputStream(new FileInputStream(apkFile));
				ZipEntry entry = null;
				// Every entry whose name ends with the ini name is read. A later match replaces
				// the buffer of an earlier one. If nothing matches, out stays null and the
				// resulting exception is caught, giving "".
				while ((entry = is.getNextEntry()) != null) {
					if (entry.getName().endsWith("goapk.ini")) {
						out = new ByteArrayOutputStream();

						byte data[] = new byte[1024];
						int length = 0;
						while ((length = is.read(data)) != -1) {
							out.write(data, 0, length);
						}
					}
				}
				result = new String(out.toByteArray(), "UTF-8");
			} catch (Exception e) {
				Logger.warn(e.toString());
				result = "";
			} finally {
				try {
					if(is!=null){
						is.close();
					}
					if(out!=null){
						out.close();
					}
				} catch (IOException e) {
					Logger.warn(e.toString());
				}
			}
		}
		return result;
	}

	/**
	 * 通过市场应用的Context获取AssetManager来读取ini文件。
	 */
	private String readIniFromMarketPackage() throws Exception {
		// createPackageContext throws when the package is absent. This method does not catch that,
		// so the exception reaches readChannelIds.
		Context copyContext = this.context.createPackageContext("cn.goapk.market",
				Context.CONTEXT_IGNORE_SECURITY);

		if (null != copyContext) {
			return readIniFromAssets(copyContext.getAssets());
		} else {
			return "";
		}
	}

	/**
	 * Reads the whole asset into memory and decodes it as UTF-8. A missing asset yields "".
	 */
	private String readIniFromAssets(AssetManager am) {
		String result = "";
		ByteArrayOutputStream out = null;
		InputStream is = null;
		try {
			is = am.open("goapk.ini");
			out = new ByteArrayOutputStream();

			byte data[] = new byte[1024];
			int length = 0;
			while ((length = is.read(data)) != -1) {
				out.write(data, 0, length);
			}

			result = new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			result = "";
			Logger.warn(e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				Logger.warn(e.toString());
			}
		}

		return result;
	}

	/**
	 * 读取/data/system/packages.xml文件获取应用的安装路径。
	 */
	private String findCodePathFromPackagesXml() {
		String result = "";

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File("/data/system/packages.xml"));

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(fis, "UTF-8");

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Only an updated-package element whose name attribute matches the market
					// package counts. Its codePath attribute is returned as is, which can be null
					// if the attribute is absent.
					if (name.equalsIgnoreCase("updated-package")) {
						// <updated-package name="..." codePath="...">

						String packageName = parser.getAttributeValue(null, "name");
						if ("cn.goapk.market".equals(packageName)) {
							String codePath = parser.getAttributeValue(null, "codePath");
							fis.close();
							return codePath;
						}
					}
					break;
				case XmlPullParser.END_TAG:
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Logger.warn(e.toString());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				Logger.warn(e.toString());
			}
		}

		return result;
	}

}
