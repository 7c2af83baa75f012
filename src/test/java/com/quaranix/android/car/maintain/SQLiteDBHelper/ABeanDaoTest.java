/*
 * Runs ABeanDao against a real SQLite database under Robolectric: it inserts two rows, reads them
 * back, runs three update methods on the first row and then deletes it. The plain Application in
 * the config means the app's own Application class is not started for this test.
 */
package com.quaranix.android.car.maintain.SQLiteDBHelper;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * 本地表单缓存 bbean：写入、读出、修改、删除
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ABeanDaoTest {

	@Test
	public void storesReadsUpdatesAndDeletes() {
		ABeanDao dao = new ABeanDao(RuntimeEnvironment.getApplication());
		dao.insert(new ABean("F1", "C1", "京A12345", "2024-05-01", "2", "1", "1", "0", "0", "null", "0", "机油", "0"));
		dao.insert(new ABean("F2", "C2", "京B00001", "2024-05-02", "1", "1", "1", "0", "1", "F2", "0", "", "1"));

		List<ABean> all = dao.findAll();
		assertEquals(2, all.size());
		// findAll is expected to return rows in insertion order, so index 0 is form F1 throughout
		// the test.
		ABean first = all.get(0);
		assertEquals("京A12345", first.getCarnum());
		// isyy 与 isxj 按各自的列存取，没有对调
		assertEquals("0", first.getIsyy());
		assertEquals("null", first.getIsxj());

		// Each update is keyed by form id; the checks after them pin down which columns of row F1
		// the three calls change.
		dao.update("F1");
		dao.update_xunjia("F1");
		dao.update_rescue("F1", "3");
		first = dao.findAll().get(0);
		assertEquals("0", first.getNoreadnum());
		assertEquals("1", first.getReadnum());
		assertEquals("F1", first.getIsxj());
		assertEquals("1", first.getYixunjia());
		assertEquals("3", first.getReplystate());
		// 另一条不受影响
		assertEquals("0", dao.findAll().get(1).getReplystate());

		dao.delete("F1");
		all = dao.findAll();
		assertEquals(1, all.size());
		// Deleting by form id leaves F2 as the only row.
		assertEquals("F2", all.get(0).getFormid());
	}
}
