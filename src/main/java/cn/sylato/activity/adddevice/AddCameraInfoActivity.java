/*
 * Collects a new camera's name and family: showFamilies turns the stored families into radio
 * buttons whose ids are list position plus one, and next validates the name and checked id before
 * passing both on to AddCarmeraReadyActivity.
 */
package cn.sylato.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;

import com.cysatec.db.LocalInfoDao;

import java.util.List;

/**
 * The new camera's name and family; the next screens get them as "devName" and "local".
 */
public class AddCameraInfoActivity extends BaseActivity {
    private EditText nameEdit;
    private RadioGroup familyGroup;
    private List<LocalInfo> families;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_add_camera_info);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_device_title));
        nameEdit = findViewById(R.id.add_name_edit);
        familyGroup = findViewById(R.id.add_family_group);
        families = showFamilies(familyGroup);
        findViewById(R.id.add_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        String name = nameEdit.getText().toString().trim();
        // The name is trimmed first, so a name of spaces only is rejected too.
        if (StringUtils.isEmpty(name)) {
            getHelper().showMessage(R.string.add_device_name_empty);
            return;
        }
        int checked = familyGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when nothing is checked, as when no family is stored;
        // real ids start at 1.
        if (checked < 1) {
            getHelper().showMessage(R.string.add_device_no_family);
            return;
        }
        Intent intent = new Intent(this, AddCarmeraReadyActivity.class);
        // Example: checked id 2 maps to families.get(1), the second family.
        intent.putExtra("local", families.get(checked - 1));
        intent.putExtra("devName", name);
        startActivity(intent);
    }

    /**
     * One radio button a stored family, ids from 1 in their order, the first checked; returns
     * the families so that a checked id - 1 finds its family.
     */
    public static List<LocalInfo> showFamilies(RadioGroup group) {
        List<LocalInfo> families = new LocalInfoDao(group.getContext()).queryAll();
        for (int i = 0; i < families.size(); i++) {
            RadioButton rb = new RadioButton(group.getContext());
            // Ids start at 1 so that none equals the -1 RadioGroup reports for no selection, and
            // so that id - 1 indexes the list.
            rb.setId(i + 1);
            rb.setText(families.get(i).getLocalName());
            group.addView(rb);
        }
        if (!families.isEmpty()) {
            // The first family starts checked; with none stored nothing is checked and next stops
            // with a message.
            group.check(1);
        }
        return families;
    }
}
