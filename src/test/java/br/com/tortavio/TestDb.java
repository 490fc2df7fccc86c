package br.com.tortavio;

import java.lang.reflect.Field;

import br.com.tortavio.dao.DatabaseHelper;

/** Drops the DatabaseHelper singleton, which would otherwise outlive the test's app and file. */
public final class TestDb {
    private TestDb() {
    }

    public static void reset() throws Exception {
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        DatabaseHelper helper = (DatabaseHelper) f.get(null);
        if (helper != null)
            helper.close();
        f.set(null, null);
    }
}
