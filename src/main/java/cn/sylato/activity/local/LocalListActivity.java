/*
 * Lists the stored family names from the local database. It reloads them on every resume, so a
 * family saved on the add screen shows as soon as the user comes back.
 */
package cn.sylato.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.soliom.R;

import com.cysatec.db.LocalInfoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's families as the camera list stored them in u_local (it fetches them on each
 * resume). The button adds a family.
 */
public class LocalListActivity extends BaseActivity {
    private ArrayAdapter<String> adapter;
    private List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_local_list);
        super.onCreate(savedInstanceState);
        // The adapter wraps the names list itself, so showStored must change that same list in
        // place rather than replace it.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ((ListView) findViewById(R.id.local_list)).setAdapter(adapter);
        findViewById(R.id.local_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LocalListActivity.this, LocalAddActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showStored();
    }

    private void showStored() {
        // Cleared first so each resume shows the database contents once, without duplicates left
        // from earlier resumes.
        names.clear();
        for (LocalInfo info : new LocalInfoDao(this).queryAll()) {
            names.add(info.getLocalName());
        }
        adapter.notifyDataSetChanged();
    }
}
