package com.weldanor.protector;

import android.app.ListActivity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CopyrightActivity extends ListActivity {
    /**
     * Precondition: the parser is on an includes start tag. The subject child must come before the
     * author child or an exception is thrown, and the parser is left on the closing tag after the
     * author, so the caller's next() moves past it.
     */
    private static Map parseInclude(final XmlResourceParser parser) throws IOException, XmlPullParserException {
        String url = parser.getAttributeValue(null, "url");
        String license = parser.getAttributeValue(null, "license");
        while (parser.nextTag() != XmlPullParser.START_TAG);
        if (!parser.getName().equals("subject")) throw new XmlPullParserException("Expected subject, got " + parser.getName());
        String subjectType = parser.getAttributeValue(null, "type");
        String subject = parser.nextText();
        while (parser.nextTag() != XmlPullParser.START_TAG);
        if (!parser.getName().equals("author")) throw new XmlPullParserException("Expected author, got " + parser.getName());
        String author = parser.nextText();
        while (parser.nextTag() != XmlPullParser.END_TAG);
        Map m = new HashMap();
        m.put("url", url);
        m.put("license", license);
        // Example: type "library" with text "Foo" gives the subject "library - Foo".
        m.put("subject", subjectType + " - " + subject);
        m.put("author", author);
        return m;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        ArrayList<Map> items = new ArrayList<Map>();

        XmlResourceParser parser = getResources().getXml(R.xml.copyright);
        try {
            int eventType = parser.getEventType();
            // Any parse or read error ends the loop silently and keeps the maps parsed so far.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("includes")) {
                        items.add(parseInclude(parser));
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException ignored) {
        } catch (IOException ignored) {
        }
        parser.close();

        try {
            // Looks up com.example.protector for its version name; if that package is not found,
            // the list stays as parsed.
            PackageInfo info = getPackageManager().getPackageInfo("com.example.protector", 0);
            // The first included entry is reused for the app itself: its url and subject are
            // replaced and its author gets the app name on a line above; with no entries a new map
            // is made.
            Map m = items.isEmpty() ? new HashMap() : items.get(0);
            m.put("url", getString(R.string.url_about));
            m.put("author", getString(R.string.app_name) + "\n" + m.get("author"));
            m.put("subject", "Version " + info.versionName);
            if (items.isEmpty()) {
                items.add(m);
            } else {
                items.set(0, m);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        ListAdapter adapter = new TwoLineAppAdapter(
                this,
                items,
                new String[] {"author", "subject"},
                new int[] { android.R.id.text1, android.R.id.text2 });

        setListAdapter(adapter);

        ListView list = getListView();
        // Typing while the list has focus filters its rows by text.
        list.setTextFilterEnabled(true);

        list.setOnItemClickListener(new CopyrightItemClickListener(this, items));
    }
}
