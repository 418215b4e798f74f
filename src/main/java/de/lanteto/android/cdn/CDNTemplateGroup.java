/*
 * Names one kind of CDN media and holds the ids of the templates that belong to it. The static
 * list of five type keys decides which groups CDNTemplateData reads from JSON, and in what order.
 */
package de.lanteto.android.cdn;

import de.lanteto.android.utils.LogWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CDNTemplateGroup {

	public static final String TYPE_LOGO = "logo";
	public static final String TYPE_FOTO = "foto";
	public static final String TYPE_PDF = "pdf";
	public static final String TYPE_AUDIO = "audio";
	public static final String TYPE_VIDEO_PREVIEW = "videopreview";

	/**
	 * Filled once by the static block. getTemplateGroupTypes returns this same list, so a change
	 * by any caller affects every later parse.
	 */
	private static ArrayList<String> templateGroupTypes = new ArrayList<>();

	private String mType;
    private ArrayList<Integer> mTemplateIds = new ArrayList<>();

    /**
     * getInt throws JSONException on an entry that is not a number, which aborts building this
     * group.
     */
    public CDNTemplateGroup(String type, JSONArray templateIDs) throws JSONException {
		this.mType = type;
		for (int i = 0; i < templateIDs.length(); i++) {
		    LogWrapper.d("CDNTemplateGroup", "type = " + type + "templateID = " + templateIDs.getInt(i));
			this.mTemplateIds.add(templateIDs.getInt(i));
		}
	}

	static {
		templateGroupTypes.add(TYPE_LOGO);
		templateGroupTypes.add(TYPE_FOTO);
		templateGroupTypes.add(TYPE_PDF);
		templateGroupTypes.add(TYPE_AUDIO);
		templateGroupTypes.add(TYPE_VIDEO_PREVIEW);
	}

    public static ArrayList<String> getTemplateGroupTypes() {
		return templateGroupTypes;
	}

	public String getType() {
		return mType;
	}

    public ArrayList<Integer> getTemplateIds() {
		return mTemplateIds;
	}

}
