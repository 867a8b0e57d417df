/*
 * Renders each map in the list into the item4 layout, replacing SimpleAdapter's binding. It sets
 * the "hoge" and "piyo" texts and paints the image background from "color".
 */
package com.lorlanix.busroute;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ImageListAdapter extends SimpleAdapter {
    private Context context;
    /**
     * Kept because getView reads the rows directly and ignores the from/to mapping passed to
     * super.
     */
    private List<? extends Map<String, Object>> list_data;
    private LayoutInflater mInflater;

    public ImageListAdapter(Context context, List<? extends Map<String, Object>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        this.list_data = data;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d("ListViewTest", "アダプタ生成完了");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        Log.d("ListViewTest", Integer.toString(position) + "の getView() が開始");
        // A recycled view is reused as is; a new one is inflated with no parent, so the root's
        // layout params are not applied.
        if (v == null) {
            v = this.mInflater.inflate(R.layout.item4, null);
        }
        Map<String, Object> data = this.list_data.get(position);
        String hoge = data.get("hoge").toString();
        TextView hogeText = (TextView) v.findViewById(R.id.HogeTextId);
        hogeText.setText(hoge);
        String piyo = data.get("piyo").toString();
        TextView piyoText = (TextView) v.findViewById(R.id.PiyoTextId);
        piyoText.setText(piyo);
        // "color" must be a decimal int, for example "-65536", which is 0xFFFF0000, opaque red.
        // Other formats throw NumberFormatException, and a missing key throws a null pointer
        // error.
        int color = Integer.parseInt(data.get("color").toString());
        ImageView image = (ImageView) v.findViewById(R.id.img);
        image.setBackgroundColor(color);
        return v;
    }
}
