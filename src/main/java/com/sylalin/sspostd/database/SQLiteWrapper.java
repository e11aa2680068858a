/*
 * Maps plain objects to SQLite rows by reflection over the fields that carry @Column. It builds
 * parameterised insert and update statements from those fields and fills new instances from a
 * Cursor. A column's name comes from the annotation value, or from the field name when that value
 * is empty. Fields whose @PrimaryKey is marked autoincrement are left out of insert and update, so
 * the database assigns them. The table name comes from the argument, or from the class's @Table
 * annotation when the argument is empty; with neither, nothing is run. Booleans are written as 1
 * or 0 and read back as true for any value above 0.
 */
package com.sylalin.sspostd.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sylalin.sspostd.annotation.Column;
import com.sylalin.sspostd.annotation.PrimaryKey;
import com.sylalin.sspostd.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SQLiteWrapper {

    //region 写到数据库
    public static <T> void writeModel(SQLiteDatabase db, T model) throws Exception {
        // An empty table name makes the other overload fall back to the model class's @Table
        // annotation.
        writeModel(db, "", model);
    }

    /**
     * Builds "insert into T(c1,c2) values(?,?)" with one bound value per included field, taken in
     * getDeclaredFields order, so the column list and the value list stay aligned.
     */
    public static <T> void writeModel(SQLiteDatabase db, String tableName, T model) throws Exception {
        // 排除自动增长
        StringBuilder theCol = new StringBuilder();
        StringBuilder theVal = new StringBuilder();
        // Holds the bound values in the same order as the names appended to theCol; each included
        // field adds exactly one entry to both.
        List<Object> objs = new ArrayList<>();

        // getDeclaredFields covers only fields declared on the model's own class, not inherited
        // ones.
        Field[] fields = model.getClass().getDeclaredFields();
        for (Field col : fields) {
            // 扫描字段
            Column column = col.getAnnotation(Column.class);
            if (column != null) {
                // Required so col.get can read private fields.
                col.setAccessible(true);
                // 判断主键自动增长情况
                boolean autoIncr = false;
                PrimaryKey primaryKey = col.getAnnotation(PrimaryKey.class);
                if (primaryKey != null) {
                    if (primaryKey.autoincrement()) {
                        // 自动增长主键跳过
                        autoIncr = true;
                    }
                }

                if (!autoIncr) {
                    // 获取字段名称
                    String colName = column.value();
                    if (TextUtils.isEmpty(colName)) {
                        colName = col.getName(); // 如果注解字段名为空，则字段名为列名
                    }
                    theCol.append(colName).append(",");
                    Object obj = col.get(model);
                    // obj can only be null for reference-typed fields, and such nulls are replaced
                    // so that null is never bound. The lowercased simple type name picks 0 for
                    // float, double, long, int and boolean, and "" for anything else. For example,
                    // a null Long is written as 0 and a null String as "".
                    if (obj == null) {
                        String clazzName = col.getType().getSimpleName().toLowerCase();
                        // 如果字段为空，则初始化为默认值
                        switch (clazzName) {
                            case "float":
                            case "double":
                            case "long":
                            case "int":
                            case "boolean":
                                obj = 0;
                                break;
                            case "string":
                            default:
                                obj = "";
                                break;
                        }
                    } else {
                        // Booleans are bound as 1 or 0, which matches readModel treating any
                        // stored value above 0 as true.
                        if (col.getType().getSimpleName().equalsIgnoreCase("boolean")) {
                            if ((boolean) obj) {
                                obj = 1;
                            } else {
                                obj = 0;
                            }
                        }
                    }
                    objs.add(obj);
                }
            }
        }

        // Adds one placeholder per collected value; three fields give "?,?,?," before the trailing
        // comma is trimmed.
        for (int i = 0; i < objs.size(); i++) {
            theVal.append("?,");
        }

        // Removes the trailing comma left by the append loops.
        theCol.deleteCharAt(theCol.length() - 1);
        theVal.deleteCharAt(theVal.length() - 1);

        // Falls back to @Table; without that annotation tableName becomes null and no SQL is run,
        // with no error raised.
        if (TextUtils.isEmpty(tableName)) {
            Table table = model.getClass().getAnnotation(Table.class);
            if (table != null) {
                tableName = table.value();
            } else {
                tableName = null;
            }
        }
        if (tableName != null) {
            // Example: with @Table value "item" and included fields name and price, this gives
            // "insert into item(name,price) values(?,?)" bound to the two field values.
            String sql = "insert into " + tableName + "(" + theCol + ")" + " values" + "(" + theVal + ")";
            db.execSQL(sql, objs.toArray());
        }
    }
    //endregion

    //region 从数据库读取实体
    public static <T> T readModel(Cursor cursor, Class<T> aClass) throws Exception {
        // findConstructor returns the public constructor with the fewest parameters, and
        // newInstance is called with no arguments, so the model needs a public no-argument
        // constructor.
        Constructor<?> constructor = findConstructor(aClass);
        T model = (T) constructor.newInstance();

        Field[] colums = model.getClass().getDeclaredFields();
        for (Field col : colums) {
            // 扫描字段
            Column column = col.getAnnotation(Column.class);
            if (column != null) {
                col.setAccessible(true);
                // 获取字段名称
                String clumnName = column.value();
                String clazzName = col.getType().getSimpleName().toLowerCase();
                if (TextUtils.isEmpty(clumnName)) {
                    clumnName = col.getName();
                }
                // getColumnIndex returns -1 when the cursor has no such column; such fields keep
                // whatever value the constructor gave them.
                int index = cursor.getColumnIndex(clumnName);
                if (index >= 0) {
                    // Dispatches on the lowercased simple type name, so boolean and Boolean share
                    // a case; types not listed here are left untouched.
                    switch (clazzName) {
                        case "string":
                            col.set(model, cursor.getString(index));
                            break;
                        case "boolean":
                            // Any stored value above 0 becomes true; 0 becomes false.
                            col.set(model, cursor.getInt(index) > 0);
                            break;
                        case "int":
                            col.set(model, cursor.getInt(index));
                            break;
                        case "long":
                            col.set(model, cursor.getLong(index));
                            break;
                        case "float":
                            col.set(model, cursor.getFloat(index));
                            break;
                        case "double":
                            col.set(model, cursor.getDouble(index));
                        default:
                            // 不支持的类型
                            break;
                    }
                }
            }
        }
        return model;
    }
    //endregion

    //region 修改数据模型
    public static <T> void updateModel(SQLiteDatabase db, T model, String where, Object[] objs) throws Exception {
        // An empty table name makes the other overload fall back to the model class's @Table
        // annotation.
        updateModel(db, "", model, where, objs);
    }

    /**
     * Builds "update T set c1 = ?,c2 = ? [where ...]" and binds the model's values first, followed
     * by the caller's where arguments.
     */
    public static <T> void updateModel(SQLiteDatabase db, String tableName, T model, String where, Object[] objs) throws Exception {

        Field[] fields = model.getClass().getDeclaredFields();
        StringBuilder s = new StringBuilder();
        List<Object> objects = new ArrayList<>();
        for (Field col : fields) {
            Column column = col.getAnnotation(Column.class);
            if (column != null) {
                col.setAccessible(true);
                boolean autoIncr = false;
                PrimaryKey primaryKey = col.getAnnotation(PrimaryKey.class);
                if (primaryKey != null) {
                    if (primaryKey.autoincrement()) {
                        // 自动增长主键跳过
                        autoIncr = true;
                    }
                }
                if (!autoIncr) {
                    String fieldName = column.value();
                    if (TextUtils.isEmpty(fieldName)) {
                        fieldName = col.getName(); // 如果字段名为空，则字段名为属性名
                    }
                    // Each included column adds "name = ?," here and exactly one value to objects,
                    // so the placeholders and the values stay aligned.
                    s.append(fieldName).append(" = ?,");
                    if (!col.isAccessible()) {
                        col.setAccessible(true);
                    }
                    Object obj = col.get(model);
                    // Nulls get the same defaults as in writeModel: 0 for numeric and boolean type
                    // names, "" otherwise.
                    if (obj == null) {
                        String clazzName = col.getType().getSimpleName().toLowerCase();
                        // 如果字段为空，则初始化为默认值
                        switch (clazzName) {
                            case "float":
                            case "double":
                            case "long":
                            case "int":
                            case "boolean":
                                obj = 0;
                                break;
                            case "string":
                            default:
                                obj = "";
                                break;
                        }
                    } else {
                        if (col.getType().getSimpleName().equalsIgnoreCase("boolean")) {
                            if ((boolean) obj) {
                                obj = 1;
                            } else {
                                obj = 0;
                            }
                        }
                    }
                    objects.add(obj);
                }
            }
        }
        try {
            // The length check keeps deleteCharAt from running on an empty buffer when no field
            // qualifies.
            if (s.length() > 0) {
                s.deleteCharAt(s.length() - 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (TextUtils.isEmpty(tableName)) {
            Table table = model.getClass().getAnnotation(Table.class);
            if (table != null) {
                tableName = table.value();
            } else {
                tableName = null;
            }
        }
        if (tableName != null) {
            String sql = "update " + tableName + " set " + s;
            // The where clause is appended only when it has non-blank text; without it, the update
            // applies to every row in the table.
            if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(where.trim())) {
                sql += " where " + where;
            }
            // Where arguments go after the SET values because placeholders are bound left to
            // right. For example, columns name and price with where "id = ?" and objs {5} give
            // "update item set name = ?,price = ? where id = ?", bound to [name, price, 5].
            if (objs != null) {
                for (Object obj : objs) {
                    objects.add(obj);
                }
            }
            db.execSQL(sql, objects.toArray());
        }
    }
    //endregion

    //region 工具函数 找出默认的构造函数
    protected static Constructor<?> findConstructor(Class<?> type) {
        // getConstructors returns only public constructors. The loop keeps the one with the fewest
        // parameters, and the first one seen on ties. It returns null when the class has no public
        // constructor.
        Constructor<?>[] declaredConstructors = type.getConstructors();
        Constructor<?> constructor = null;
        for (Constructor<?> declaredConstructor : declaredConstructors) {
            if (constructor == null ||
                    declaredConstructor.getParameterTypes().length < constructor.getParameterTypes().length) {
                constructor = declaredConstructor;
            }
        }
        if (constructor != null) {
            constructor.setAccessible(true);
        }
        return constructor;
    }
    //endregion
}
