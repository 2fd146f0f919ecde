/*
 * Lazily loads the single CacheModel row, creating and saving one when the table is empty, and
 * shares it across the process.
 */
package cn.belvatix.android.thermometer.model.dao;

import cn.belvatix.android.thermometer.model.CacheModel;

import com.activeandroid.query.Select;

public class CacheModelDao {
	private static volatile CacheModel cacheModel;

	public static CacheModel get() {
		if (cacheModel == null) {
			synchronized (CacheModel.class) {
				// The second check under the lock keeps two racing threads from each inserting a
				// row.
				if (cacheModel == null) {
					CacheModel model = new Select().from(CacheModel.class).executeSingle();
					if (model == null) {
						model = new CacheModel();
						model.save();
					}
					cacheModel = model;
				}
			}
		}
		return cacheModel;
	}

}
