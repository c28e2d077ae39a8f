// Stand-in for the sahooz country picker (not served by any registry): lists a few countries
// in a ListView (layout built in code); tapping one finishes with RESULT_OK and the extra
// "country" = that country's JSON (Country.toJson()).
package com.sahooz.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PickActivity extends Activity {

    private static final String EXTRA_COUNTRY = "country";

    private static final List<Country> COUNTRIES = Collections.unmodifiableList(Arrays.asList(
            new Country("中国", 86),
            new Country("中国香港", 852),
            new Country("中国澳门", 853),
            new Country("中国台湾", 886),
            new Country("美国", 1),
            new Country("英国", 44),
            new Country("日本", 81),
            new Country("韩国", 82),
            new Country("新加坡", 65),
            new Country("德国", 49),
            new Country("法国", 33),
            new Country("澳大利亚", 61)));

    /** The countries shown, in list order. */
    public static List<Country> getCountries() {
        return COUNTRIES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择国家或地区");
        ListView listView = new ListView(this);
        List<String> labels = new ArrayList<>();
        for (Country c : COUNTRIES) {
            labels.add(c.toString());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_COUNTRY, COUNTRIES.get(position).toJson()));
                finish();
            }
        });
        setContentView(listView);
    }
}
