/*
 * Keeps one process-wide instance of CDN settings: a base host name, a list of image templates,
 * and template groups that refer to templates by id. On first access it loads JSON from a local
 * cache file, or from a bundled asset when the cache is missing or empty, and setData parses it.
 * getTemplateForSize chains the group lookup and the template resolution to pick the template
 * nearest a requested size. createUrl builds an image URL from the host name and a content id.
 * writeDataToCache only stores the JSON and does not change the loaded lists.
 */
package de.lanteto.android.cdn;

import de.lanteto.android.utils.FileHandler;
import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDNTemplateData {

	private static final String LOG_TAG = CDNTemplateData.class.getSimpleName();

	private static CDNTemplateData mInstance = null;
	private static String mCacheFileName = "cdn.txt";

	public String mCDNHostname;
	public ArrayList<CDNTemplate> mCDNTemplates = new ArrayList<>();
	public ArrayList<CDNTemplateGroup> mCDNTemplateGroups = new ArrayList<>();

	private CDNTemplateData() {
		readDataFromCache();
	}

	public static CDNTemplateData getInstance() {
		if (mInstance == null) {
			mInstance = new CDNTemplateData();
		}
		return mInstance;
	}

	/**
	 * Templates and groups are appended to the current lists rather than replacing them, while the
	 * hostname is overwritten. A JSONException from a bad entry stops parsing there and is only
	 * logged, so entries added before it stay.
	 */
	public void setData(JSONObject cdn) {
		try {
			this.setCDNHostname(cdn.optString("baseUrl"));
			JSONArray templates = cdn.optJSONArray("templates");
			if (templates != null) {
				this.setCDNTemplates(templates);
			}
			JSONObject templateGroups = cdn.optJSONObject("templateGroups");
			if (templateGroups != null) {
				this.setCDNTemplateGroups(templateGroups);
			}
		} catch (JSONException e) {
		    LogWrapper.d(LOG_TAG, "setup(JSONObject cdn): Cannot grab data from JSONObject");
		}
	}

	/**
	 * Initially reads CDN template data from the local cache, falling back to the bundled assets file.
	 */
	private void readDataFromCache() {
	    String fileData = FileHandler.readFromLocalStorage(mCacheFileName, null);
	    if(fileData == null || fileData.length() == 0) {
	        fileData = FileHandler.readFromAssetsFolder("cdn/" + mCacheFileName);
	    }

	    if (fileData != null && fileData.length() > 0) {
            try {
                final JSONObject cdnObject = new JSONObject(fileData);

                // Set data
                this.setData(cdnObject);

            } catch (JSONException e) {
                LogWrapper.d(LOG_TAG, "readFromCache(): Cannot convert string to JSONObject");
            }
        } else {
            LogWrapper.d(LOG_TAG, "File " + mCacheFileName + " is empty or does not exist");
        }
	}

    /**
     * The stored file is read only when a new instance is constructed, so fresh data written here
     * does not reach the current instance's lists.
     */
    public void writeDataToCache(JSONObject cdn) {
        if(cdn != null) {
            FileHandler.deleteFile(mCacheFileName);
            FileHandler.writeToLocalStorage(mCacheFileName, cdn.toString());
        }
    }

	public void setCDNHostname(String cdnHostname) {
		this.mCDNHostname = cdnHostname;
	}

	public String getCDNHostname() {
		return this.mCDNHostname;
	}

	public void setCDNTemplates(JSONArray templates) throws JSONException {
		for (int i=0; i < templates.length(); i++) {
			this.mCDNTemplates.add(new CDNTemplate(templates.getJSONObject(i)));
		}
	}

	public ArrayList<CDNTemplate> getCDNTemplates() {
		return this.mCDNTemplates;
	}

	/**
	 * Only keys named in CDNTemplateGroup.getTemplateGroupTypes are read, in that list's order;
	 * any other keys in templateGroups are ignored.
	 */
	public void setCDNTemplateGroups(JSONObject templateGroups) throws JSONException {
		ArrayList<String> templateGroupTypes = CDNTemplateGroup.getTemplateGroupTypes();
		for (int i=0; i < templateGroupTypes.size(); i++) {
			if (templateGroups.has(templateGroupTypes.get(i))) {
				this.mCDNTemplateGroups.add(new CDNTemplateGroup(templateGroupTypes.get(i), templateGroups.optJSONArray(templateGroupTypes.get(i))));
			}
		}
	}

	public ArrayList<CDNTemplateGroup> getCDNTemplateGroups() {
		return this.mCDNTemplateGroups;
	}

	/**
	 * Linear search that returns the first group whose type equals the argument, or null when none
	 * does, including when type is null.
	 */
	public CDNTemplateGroup getCDNTemplateGroup(String type) {
	    LogWrapper.d(LOG_TAG, "looking for template group with type " + type);
		Iterator<CDNTemplateGroup> iterator = this.mCDNTemplateGroups.iterator();
		while (iterator.hasNext()) {
			CDNTemplateGroup group = iterator.next();
			if (group.getType().equals(type)) {
			    LogWrapper.d(LOG_TAG, "found group");
			    return group;
			}
		}
        LogWrapper.d(LOG_TAG, "no group with given type");
		return null;
	}

	/**
	 * For each id in the group, takes the first template with that id and skips ids that have no
	 * template. It returns null, not an empty list, when nothing matched or the group is null.
	 * Example: ids [3, 9] with templates 3 and 5 loaded give [template 3].
	 */
	public ArrayList<CDNTemplate> getTemplatesForGroup(CDNTemplateGroup cdnTemplateGroup) {
		if (cdnTemplateGroup == null) {
			return null;
		}
		LogWrapper.d(LOG_TAG, "looking for templates available in given group (" + cdnTemplateGroup.getType() + ")");
		ArrayList<CDNTemplate> tmp = new ArrayList<>();
		Iterator<Integer> iterator = cdnTemplateGroup.getTemplateIds().iterator();
		while (iterator.hasNext()) {
			int templateID = iterator.next();
			CDNTemplate cdnTemplate = null;
			Iterator<CDNTemplate> iterator2 = this.mCDNTemplates.iterator();
			while (iterator2.hasNext()) {
				CDNTemplate template = iterator2.next();
				if (template.getID() == templateID) {
					cdnTemplate = template;
					break;
				}
			}
			if (cdnTemplate != null) {
				tmp.add(cdnTemplate);
			}
		}
		if (tmp.size() > 0) {
		    LogWrapper.d(LOG_TAG, "found " + tmp.size() + " templates for given group");
			return tmp;
		} else {
		    LogWrapper.d(LOG_TAG, "no templates for given group");
			return null;
		}
	}

	/**
	 * Picks from the named group in stages: an exact height match wins first, then an exact width
	 * match, otherwise the smallest summed width and height distance. Example: for 200x100 with
	 * 200x150 and 180x100, the height sort puts 180x100 first with an exact height, so it is
	 * returned even though 200x150 has an exact width.
	 */
	public CDNTemplate getTemplateForSize(final int width, final int height, String templateGroup) {
		ArrayList<CDNTemplate> tmp = this.getTemplatesForGroup(this.getCDNTemplateGroup(templateGroup));
		if (tmp == null) {
			return null;
		}
		// Sorting mutates only the fresh list built by getTemplatesForGroup, not mCDNTemplates.
		// Collections.sort is stable, so templates at equal distance keep the group's id order.
		Collections.sort(tmp, new Comparator<CDNTemplate>() {
			@Override
			public int compare(CDNTemplate t1, CDNTemplate t2) {
				int fd = Math.abs(t1.getWidth() - width);
				int sd = Math.abs(t2.getWidth() - width);
				return fd > sd ? 1 : sd > fd ? -1 : 0;
			}
		});
		CDNTemplate fitwidth = tmp.get(0);

		Collections.sort(tmp, new Comparator<CDNTemplate>() {
			@Override
			public int compare(CDNTemplate t1, CDNTemplate t2) {
				int fd = Math.abs(t1.getHeight() - height);
				int sd = Math.abs(t2.getHeight() - height);
				return fd > sd ? 1 : sd > fd ? -1 : 0;
			}
		});
		CDNTemplate fitheight = tmp.get(0);

		if (fitheight.getHeight() == height) {
			return fitheight;
		}
		if (fitwidth.getWidth() == width) {
			return fitwidth;
		}

		// Example: for 300x300 with 320x240 and 250x310, neither matched exactly before, and the
		// summed distances are 80 and 60, so 250x310 is returned.
		Collections.sort(tmp, new Comparator<CDNTemplate>() {
			@Override
			public int compare(CDNTemplate t1, CDNTemplate t2) {
				int fd = Math.abs(t1.getWidth() - width) + Math.abs(t1.getHeight() - height);
				int sd = Math.abs(t2.getWidth() - width) + Math.abs(t2.getHeight() - height);
				return fd > sd ? 1 : sd > fd ? -1 : 0;
			}
		});
		return tmp.get(0);
	}

	/**
	 * Returns null for a non-positive size or a null id. Otherwise it appends a slash only when
	 * the hostname lacks one, then the id wrapped in underscores, then m, the width and height, an
	 * underscore and .jpg. Example: host h/, id 42 at 320x240 gives h/_42_mw320h240_.jpg.
	 */
	public String createUrl(int contentWidth, int contentHeight, String contentId) {
		if (contentWidth <= 0 || contentHeight <= 0 || contentId == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(this.getCDNHostname());
		if (buffer.charAt(buffer.length()-1) != '/') {
			buffer.append("/");
		}
		buffer.append("_");
		buffer.append(contentId);
		buffer.append("_");
		buffer.append("m");
		buffer.append("w" + contentWidth + "h" + contentHeight);
		buffer.append("_");
		buffer.append(".jpg");
		return buffer.toString();
	}

}
