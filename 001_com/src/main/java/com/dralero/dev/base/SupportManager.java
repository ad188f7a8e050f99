/*
 * Decides which device services this terminal supports by reading the bundled s.xml once, when the
 * singleton is first created. parse goes through every version element and hands each one whose
 * comma-separated value list holds the current terminal version to parseServices. parseServices
 * fills a map of service name to SupportBean. checkIfSupport later reads that map to refuse
 * unsupported services.
 */
package com.dralero.dev.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.dralero.dev.error.DeviceNotSupportException;
import com.dralero.dev.error.DeviceUnkownException;
import com.dralero.dev.util.TermVersionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SupportManager {

    private static final String TAG = "SupportList";

    private static SupportManager mInstance;

    private HashMap<String, SupportBean> mSupportList; // 该版本支持和不支持的服务列表信息

    private Context mContext;

    /**
     * Any parse failure, NumberFormatException from a non-numeric version included, is printed and
     * turned into DeviceUnkownException, so no instance is created.
     */
    private SupportManager(Context context) throws DeviceUnkownException {
        mContext = context.getApplicationContext();
        try {
            parse();
        } catch (Exception e) {
            e.printStackTrace();
            throw new DeviceUnkownException();
        }
    }

    /**
     * Created on first call; later calls return the same instance and ignore c.
     */
    public static SupportManager instance(Context c) throws DeviceUnkownException {
        if (mInstance == null) {
            mInstance = new SupportManager(c);
        }
        return mInstance;
    }

    public void checkIfSupport(String sName) throws DeviceNotSupportException {
        // If no version element matched, the map is null and every service passes; a name with no
        // entry also passes. Only an entry marked unsupported throws, with its description as the
        // message.
        if (mSupportList == null) return;
        SupportBean b = mSupportList.get(sName);
        if (b != null && !b.isSupport()) {
            throw new DeviceNotSupportException(b.getDescription());
        }
    }

    private void parse() throws XmlPullParserException, IOException {
        int version = TermVersionUtil.getVetsion();
        XmlPullParser parser = Xml.newPullParser();
        // A relative resource name, so s.xml is looked up in this class's own package.
        InputStream xmlInputStream = this.getClass().getResourceAsStream("s.xml");
        parser.setInput(xmlInputStream, "utf-8");
        int eventType = parser.getEventType();
        boolean hasFind = false;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    if ("version".equals(parser.getName())) {
                        int i = 0;
                        hasFind = false;
                        int count = parser.getAttributeCount();
                        for (i = 0; i < count; ++i) {
                            Log.d(TAG, "parse version : " + parser.getAttributeName(i) + " > " + parser.getAttributeValue(i));
                            String name = parser.getAttributeName(i);
                            if (name.equals("value")) {
                                String value = parser.getAttributeValue(i);
                                // For example, value="2,3" on a terminal whose version is 3
                                // matches on the second item. Each item goes to Integer.parseInt
                                // as is, so an item with spaces like " 3" throws.
                                String [] versions = value.split(",");
                                for (String v : versions) {
                                    if (Integer.parseInt(v) == version) {
                                        Log.d(TAG, "find current version" + version);
                                        hasFind = true;
                                    }
                                }
                            }
                        }

                        // Each matching version element calls parseServices, which makes a new
                        // map, so if several elements match, the last one wins.
                        if (hasFind) {
                            parseServices(parser);
                        }
                    }
                    break;
                }
            }
            eventType = parser.next();
        }
    }

    private void parseServices(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Reads service elements until the enclosing version end tag; services are keyed by their
        // name attribute, and a missing or empty name skips the element.
        mSupportList = new HashMap<>();
        int eventType;
        while (true) {
            eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    if ("service".equals(parser.getName())) {
                        int count = parser.getAttributeCount();
                        String sName = "";
                        String description = "";
                        for (int i = 0; i < count; ++i) {
                            String name = parser.getAttributeName(i);
                            if (name.equals("name")) {
                                sName = parser.getAttributeValue(i);
                            } else if (name.equals("description")) {
                                description = parser.getAttributeValue(i);
                            }
                        }
                        if (!TextUtils.isEmpty(sName)) {
                            SupportBean bean = new SupportBean();
                            // The element's text decides support: exactly "1" means supported, and
                            // any other text, empty included, means unsupported.
                            bean.setSupport(parser.nextText().equals("1"));
                            bean.setDescription(description);
                            bean.setServiceName(sName);
                            mSupportList.put(sName, bean);
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    // Returning here leaves the parser on this end tag, and parse then moves on
                    // with its own next() call.
                    if (parser.getName().equals("version")) {
                        // 本版本已经结束
                        return;
                    }
                    break;
                }
            }
        }
    }

}
