/*
 * Maps subclasses to SQLite tables through reflection: each subclass gets a table named after its
 * simple class name, with one untyped column for each non-static field declared by it or by
 * ancestors other than VS. initialize must run first, opening a per-user database named from the
 * current user's objectId; until then vsHelper is null and database operations do nothing or yield
 * null or an empty list. Construction, findById, deleteAll and getSelect call checkClass, which
 * creates each table once per initialize. save converts fields by type into ContentValues, and
 * cursorToObject reverses the same mapping for findById and Select.
 */
package im.yifei.seeu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.apkfuns.logutils.LogUtils;

import im.yifei.seeu.bean.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 这个类是本地数据库操作的封装类，简单方便
 * 当有新表要建立的时候，只需要在数据的实体类继承此类
 * 在每次使用的时候，需要先初始化
 **/
@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public abstract class VS {
    // Shared by every subclass and replaced by initialize, so all tables live in the database of
    // whichever user was current at the last initialize call.
    static VsHelper vsHelper = null;

    // Row id, null until save inserts the row; after that save updates instead of inserting, and
    // delete targets this id.
    protected Integer _id;

    // Classes whose table has been created in the current database; it is cleared on initialize
    // because a newly opened database may lack those tables.
    static Set<Class> hadCreate = new HashSet<Class>();

    /**
     * 必须确保表存在，才能进行查询更新删除，添加操作
     */
    private static void checkClass(Class<? extends VS> clazz) {
        // Skipping known classes avoids issuing the create statement on every construction;
        // createTable adds to the set only when vsHelper exists, so before initialize every call
        // tries again.
        if (!hadCreate.contains(clazz)) {
            LogUtils.b("" + clazz.getSimpleName());
            createTable(clazz);
        } else {
            LogUtils.b("" + clazz.getSimpleName());
        }
    }

    /**
     * 每个表必须的创建方法，如果表已存在，则不会重复创建
     */
    private static void createTable(Class<? extends VS> clazz) {
        //只有初始化完成之后，才能操作
        if (vsHelper != null) {
            // For a class Note with fields title and count this builds: create table if not exists
            // Note(_id integer primary key autoincrement,title,count).
            String sql = "create table if not exists " + clazz.getSimpleName()
                    + "(_id integer primary key autoincrement";
            Field[] fields = getAllField(clazz);
            for (Field field : fields) {
                // Fields declared in VS itself, including _id, are skipped because _id is already
                // the primary key; static fields are skipped because they are not per-row state.
                if (field.getDeclaringClass() != VS.class
                        && (field.getModifiers() & Modifier.STATIC) <= 0) {
                    sql += ("," + field.getName());
                }
            }
            sql += ")";
            SQLiteDatabase db = vsHelper.getWritableDatabase();
            db.execSQL(sql);
            db.close();
            hadCreate.add(clazz);
        }
    }

    /**
     * 获取类及其所有父类中声明的字段
     */
    public static Field[] getAllField(Class clazz) {
        // Walks up the superclass chain until Object, collecting the declared fields of every
        // class on the way, VS included, with subclass fields first and fields of any visibility.
        List<Field> lists = new LinkedList<Field>();
        Class mClazz = clazz;
        do {
            Field[] fsFields = mClazz.getDeclaredFields();
            for (Field item : fsFields) {
                lists.add(item);
            }
            mClazz = mClazz.getSuperclass();
        } while (mClazz != Object.class);
        Field[] fields = new Field[lists.size()];
        fields = lists.toArray(fields);
        return fields;
    }

    /**
     * 将数据库查询的结果集转化为对应的对象
     *
     * @param rs    注意不是每列都设到对象里去
     */
    private static VS cursorToObject(Class<? extends VS> clazz,
                                     Cursor rs) {
        // object stays null only if instantiation fails; the finally block returns it in whatever
        // state the loop reached, and returning from finally also discards any exception not
        // caught above.
        VS object = null;
        try {
            // Needs a reachable no-argument constructor, which runs checkClass again through VS().
            object = clazz.newInstance();
            Field field;
            Object value;
            LogUtils.a("", "" + Arrays.toString(rs.getColumnNames()));
            // Each column, _id included, is matched by name to a field in the class or its
            // ancestors; a column with no matching field leaves field null, so setAccessible
            // throws and the inner catch logs it while the remaining columns still load.
            for (String key : rs.getColumnNames()) {
                value = null;
                field = null;
                //反射到父类
                try {
                    int index = rs.getColumnIndex(key);
                    Class tempClazz = clazz;
                    do {
                        try {
                            field = tempClazz.getDeclaredField(key);
                            break;
                        } catch (Exception e2) {
                            tempClazz = tempClazz.getSuperclass();
                        }
                    } while (!tempClazz.equals(Object.class));
                    field.setAccessible(true);
                    if (field.getType().equals(String.class)) {
                        value = rs.getString(index);
                    } else if (field.getType().equals(int.class)
                            || field.getType().equals(Integer.class)) {
                        value = rs.getInt(index);
                    } else if (field.getType().equals(double.class)
                            || field.getType().equals(Double.class)) {
                        value = rs.getDouble(index);
                    } else if (field.getType().equals(float.class)
                            || field.getType().equals(Float.class)) {
                        value = rs.getFloat(index);
                    } else if (field.getType().equals(long.class)
                            || field.getType().equals(Long.class)) {
                        value = rs.getLong(index);
                    } else if (field.getType().equals(boolean.class)
                            || field.getType().equals(Boolean.class)) {
                        // save stores booleans as 1 or 0, so any positive value reads back as
                        // true.
                        value = rs.getShort(index) > 0;
                    } else if (field.getType().equals(Date.class)) {
                        value = new Date(rs.getLong(index));
                    } else if (VS.class.isAssignableFrom(field.getType())) {
                        // A field whose type is another VS subclass holds that object's _id, so it
                        // is loaded by a nested findById on the other table.
                        value = findById((Class<? extends VS>) field
                                .getType(), rs.getLong(index));
                    } else if (Serializable.class.isAssignableFrom(field
                            .getType())) {
                        // Other Serializable values are stored by save as Java-serialized bytes in
                        // a blob and are deserialized here.
                        byte[] data = rs.getBlob(index);
                        ByteArrayInputStream bais = new ByteArrayInputStream(
                                data);
                        ObjectInputStream ois = new ObjectInputStream(bais);
                        value = ois.readObject();
                    } else {
                        LogUtils.b("can't not analyze: "
                                + field.getType().getName());
                    }
                    LogUtils.b("database:[key:" + key + ",value:" + value + "]");
                } catch (Exception e) {
                    LogUtils.b("database: getFail: " + key);
                    e.printStackTrace();
                }
                if (value != null && field != null) {
                    field.set(object, value);
                }
            }
        } catch (InstantiationException e) {
            LogUtils.b("");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtils.b("");
            e.printStackTrace();
        } finally {
            //出现其他异常时也返回已填充的对象
            return object;
        }
    }

    public static void deleteAll(Class<? extends VS> clazz) {
        if (vsHelper != null) {
            checkClass(clazz);
            SQLiteDatabase db = vsHelper.getWritableDatabase();
            // Deletes every row but keeps the table; checkClass runs first so that the delete does
            // not fail on a freshly opened database.
            db.delete(clazz.getSimpleName(), null, null);
            db.close();
        }

    }

    //根据id查询
    public static VS findById(Class<? extends VS> clazz, long id) {
        VS item = null;
        if (vsHelper != null) {
            checkClass(clazz);
            SQLiteDatabase db = vsHelper.getReadableDatabase();
            // The id is concatenated into the where clause; with no matching row, or before
            // initialize, null is returned.
            Cursor c = db.query(clazz.getSimpleName(), null, "_id=" + id, null,
                    null, null, null);
            if (c.moveToFirst()) {
                item = cursorToObject(clazz, c);
            }
        }

        return item;
    }

    public static Select getSelect(Class<? extends VS> clazz) {
        checkClass(clazz);
        return new Select(clazz);
    }

    public static void initialize(Context context) {
        // 当前用户存在时，以其objectId为库名创建数据库
        if (User.getCurrentUser() != null) {
            hadCreate.clear();
            vsHelper = new VsHelper(context, User.getCurrentUser().getObjectId() + "",
                    null, 1);
        }
    }

    public void delete() {
        if (vsHelper != null) {
            SQLiteDatabase db = vsHelper.getWritableDatabase();
            // On an object that was never saved, _id is null and the clause becomes _id=null,
            // which matches no row in SQL.
            db.delete(getClass().getSimpleName(), "_id=" + _id, null);
            db.close();
        }
    }

    public Integer getId() {
        return _id;
    }

    public void save() {
        if (vsHelper != null) {
            SQLiteDatabase db = vsHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            Field[] fields = getAllField(getClass());
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    // Null and static fields are left out of the values, so a null field is
                    // neither written on insert nor cleared on update.
                    if ((field.getModifiers() & Modifier.STATIC) <= 0 && field.get(this) != null) {
                        if (field.get(this) == null) {
                            cv.putNull(field.getName());
                        } else if (field.getType().equals(String.class)) {
                            cv.put(field.getName(), (String) field.get(this));
                        } else if (field.getType().equals(int.class)
                                || field.getType().equals(Integer.class)) {
                            cv.put(field.getName(), (Integer) field.get(this));
                        } else if (field.getType().equals(double.class)
                                || field.getType().equals(Double.class)) {
                            cv.put(field.getName(), (Double) field.get(this));
                        } else if (field.getType().equals(float.class)
                                || field.getType().equals(Float.class)) {
                            cv.put(field.getName(), (Float) field.get(this));
                        } else if (field.getType().equals(long.class)
                                || field.getType().equals(Long.class)) {
                            cv.put(field.getName(), (Long) field.get(this));
                        } else if (field.getType().equals(boolean.class)
                                || field.getType().equals(Boolean.class)) {
                            // Booleans become 1 or 0, the form cursorToObject expects.
                            cv.put(field.getName(), (short) ((Boolean) field
                                    .get(this) ? 1 : 0));
                        } else if (field.getType().equals(Date.class)) {
                            cv.put(field.getName(),
                                    ((Date) field.get(this)).getTime());
                        } else if (VS.class.isAssignableFrom(field
                                .getType())) {
                            // A referenced VS object is stored by its _id, so a referenced object
                            // that was never saved contributes a null id.
                            cv.put(field.getName(),
                                    ((VS) field.get(this)).getId());
                        } else if (Serializable.class.isAssignableFrom(field
                                .getType())) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            ObjectOutputStream oos = new ObjectOutputStream(baos);
                            oos.writeObject(field.get(this));
                            cv.put(field.getName(), baos.toByteArray());
                        } else {
                            LogUtils.b("can't not analyze: "
                                    + field.getType().getName());
                        }

                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.b("insert value:" + cv);
            long temp;
            // An existing _id means the row was saved or loaded before, so its columns are updated
            // in place; temp is set to 0 so the id lookup below leaves _id unchanged.
            if (_id != null) {
                db.update(getClass().getSimpleName(), cv, "_id=" + _id, null);
                temp = 0;
            } else {
                temp = db.insert(getClass().getSimpleName(), null, cv);
            }
            LogUtils.b(temp + "--");
            try {
                // last_insert_rowid() is per connection, so it returns the id of the insert just
                // made; selecting it from the table yields one copy per row, and only the first is
                // read, and only when insert returned a positive row id (insert returns -1 on
                // failure).
                Cursor c = db.rawQuery("select last_insert_rowid() from "
                        + getClass().getSimpleName(), null);
                if (temp > 0 && c.moveToFirst()) {
                    _id = c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        }
    }

    // Opens a database named after the user's objectId; onCreate and onUpgrade are empty, and
    // tables come from createTable on demand instead.
    public static class VsHelper extends SQLiteOpenHelper {
        public VsHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    // Collects optional where, orderBy and limit strings that findAll passes straight to
    // SQLiteDatabase.query; any part left unset stays null and is omitted from the statement.
    public static class Select {
        String orderBy;
        String where;
        String limit;
        Class clazz;

        public Select(Class<? extends VS> clazz) {
            this.clazz = clazz;
        }

        public Select where(String where) {
            this.where = where;
            return this;
        }

        public List findAll() {

            List list;
            try {
                // Before initialize vsHelper is null, so the resulting exception is logged and an
                // empty list is returned; any query error is handled the same way.
                SQLiteDatabase db = vsHelper.getReadableDatabase();
                Cursor c = db.query(clazz.getSimpleName(), null, where, null,
                        null, null, orderBy, limit);
                list = new ArrayList(c.getCount());
                if (c.moveToFirst()) {
                    do {
                        list.add(cursorToObject(clazz, c));
                    } while (c.moveToNext());
                }
                db.close();
            } catch (Exception e) {
                LogUtils.b(e);
                list = new ArrayList();
            }
            return list;
        }

        public Select limit(String limit) {
            this.limit = limit;
            return this;
        }

        public Select orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }
    }

    protected VS() {
        // Every construction, including the one inside cursorToObject, makes sure the table for
        // the runtime subclass exists.
        checkClass(getClass());
    }

    private void createTable() {
        createTable(getClass());
    }

    @Override
    public String toString() {
        // getFields lists only public fields, inherited ones included, so private and protected
        // fields such as _id are absent from the text.
        Field[] fields = getClass().getFields();
        String r = "";
        for (Field f : fields) {
            try {
                r += "name:" + f.getName() + " value:" + f.get(this) + " \n";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return r;
    }
}
