package com.zalriza.dkp.al.android.common.docmulti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Pick a PDF with the file chooser, as SC020 opens it. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void walksDownToAPdfShowsOnlyPdfsAndReturnsItsPath() throws Exception {
        File dir = folder.newFolder("docs");
        File pdf = new File(dir, "report.pdf");
        assertTrue(pdf.createNewFile());
        assertTrue(new File(dir, "notes.txt").createNewFile());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserActivity.class);
        intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".PDF");
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
        ListView list = chooser.getListView();

        // from the root down to the test folder, one folder row at a time
        String[] steps = dir.getAbsolutePath().substring(1).split("/");
        for (String step : steps) {
            click(list, row(list, step + "/"));
        }
        assertTrue(((TextView) chooser.findViewById(R.id.text_current_path)).getText().toString().endsWith(dir.getAbsolutePath()));

        View txtRow = rowView(list, row(list, "notes.txt"));
        assertEquals(View.GONE, txtRow.findViewById(R.id.file_chooser_row_container).getVisibility());
        View pdfRow = rowView(list, row(list, "report.pdf"));
        assertEquals(View.VISIBLE, pdfRow.findViewById(R.id.file_chooser_row_container).getVisibility());

        click(list, row(list, "report.pdf"));
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(pdf.getPath(), shadowOf(chooser).getResultIntent().getStringExtra("FileName"));
    }

    @Test
    public void hidesALongNamedTransboxFolder() throws Exception {
        File dir = folder.newFolder("docs");
        assertTrue(new File(dir, "backup_of_my_old_phone_TRANSBOX").mkdir());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserActivity.class);
        intent.putExtra("INTENT_KEY_FILE_KIND_EXTEND", ".PDF");
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
        ListView list = chooser.getListView();
        for (String step : dir.getAbsolutePath().substring(1).split("/")) {
            click(list, row(list, step + "/"));
        }

        View boxRow = rowView(list, row(list, "backup_of_my_old_phone_TRANSBOX/"));
        assertEquals(View.GONE, boxRow.findViewById(R.id.file_chooser_row_container).getVisibility());
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) return i;
        }
        throw new AssertionError("no row " + name);
    }

    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void click(ListView list, int position) {
        list.performItemClick(rowView(list, position), position, position);
    }
}
