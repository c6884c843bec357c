// Stand-in for Realm Java (io.realm:realm-android-library), whose native library cannot load on a host JVM.
// The shared data of one realm file: stored objects per model class, written as JSON to the file on commit.
// Stored fields are the non-static, non-transient fields without @Ignore whose type a realm can hold
// (text, numbers, booleans, byte[], Date, model links and RealmLists of these).
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore
{
	private static final Map<String, RealmStore> OPEN = new HashMap<>();
	private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

	final ReentrantLock lock = new ReentrantLock();
	private final File file;
	private final long schemaVersion;
	private final Map<Class<?>, List<Object>> tables = new LinkedHashMap<>();

	private RealmStore(File file, long schemaVersion)
	{
		this.file = file;
		this.schemaVersion = schemaVersion;
	}

	static synchronized RealmStore open(File file, RealmConfiguration configuration)
	{
		String key = file.getAbsolutePath();
		RealmStore store = OPEN.get(key);
		if (store == null)
		{
			store = new RealmStore(file, configuration.getSchemaVersion());
			store.load(configuration);
			OPEN.put(key, store);
		}
		return store;
	}

	private void load(RealmConfiguration configuration)
	{
		if (!file.exists())
		{
			return;
		}
		try
		{
			JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			// Only the schema version is compared. Realm also deletes the file when the stored
			// schema differs from the model classes at the same version. Without
			// deleteRealmIfMigrationNeeded, Realm throws a RealmMigrationNeededException instead
			// of loading the old data, as this stub does.
			if (root.getLong("schemaVersion") != schemaVersion && configuration.shouldDeleteRealmIfMigrationNeeded())
			{
				file.delete();
				return;
			}
			JSONObject jsonTables = root.getJSONObject("tables");
			for (Iterator<String> names = jsonTables.keys(); names.hasNext(); )
			{
				String name = names.next();
				Class<?> clazz = Class.forName(name, true, RealmStore.class.getClassLoader());
				JSONArray rows = jsonTables.getJSONArray(name);
				List<Object> table = table(clazz);
				for (int i = 0; i < rows.length(); i++)
				{
					table.add(fromJson(clazz, rows.getJSONObject(i)));
				}
			}
		}
		catch (IOException | JSONException | ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot read realm file " + file, e);
		}
	}

	void save()
	{
		try
		{
			JSONObject jsonTables = new JSONObject();
			for (Map.Entry<Class<?>, List<Object>> entry : tables.entrySet())
			{
				JSONArray rows = new JSONArray();
				for (Object object : entry.getValue())
				{
					rows.put(toJson(object));
				}
				jsonTables.put(entry.getKey().getName(), rows);
			}
			JSONObject root = new JSONObject();
			root.put("schemaVersion", schemaVersion);
			root.put("tables", jsonTables);
			File parent = file.getAbsoluteFile().getParentFile();
			parent.mkdirs();
			File temp = new File(parent, file.getName() + ".tmp");
			Files.write(temp.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException | JSONException | ReflectiveOperationException e)
		{
			throw new IllegalStateException("Cannot write realm file " + file, e);
		}
	}

	private List<Object> table(Class<?> clazz)
	{
		return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	<E> List<E> all(Class<E> clazz)
	{
		lock.lock();
		try
		{
			// The list is new, but its elements are the stored objects themselves. Setting a field
			// on a query result therefore changes the store at once and reaches the file on the
			// next commit. Realm throws an IllegalStateException when a managed object is changed
			// outside a write transaction.
			return new ArrayList<>((List<E>) table(clazz));
		}
		finally
		{
			lock.unlock();
		}
	}

	void insertOrUpdate(Object object)
	{
		// The store's lock is taken here, so this works without beginTransaction, and the change
		// stays in memory until some commit saves it. Realm throws an IllegalStateException when
		// insertOrUpdate is called outside a write transaction.
		lock.lock();
		try
		{
			List<Object> table = table(object.getClass());
			for (Object stored : table)
			{
				if (stored == object)
				{
					// Already a stored object: its fields were changed in place.
					return;
				}
			}
			Field primaryKey = primaryKey(object.getClass());
			if (primaryKey != null)
			{
				Object key = primaryKey.get(object);
				for (int i = 0; i < table.size(); i++)
				{
					Object storedKey = primaryKey.get(table.get(i));
					if (key == null ? storedKey == null : key.equals(storedKey))
					{
						table.set(i, copy(object));
						return;
					}
				}
			}
			// Linked objects are copied inside their owner and are not added to their own class's
			// table, so querying their class does not find them. Realm stores linked objects as
			// rows of their own class.
			table.add(copy(object));
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		finally
		{
			lock.unlock();
		}
	}

	private static Field primaryKey(Class<?> clazz)
	{
		for (Field field : storedFields(clazz))
		{
			if (field.isAnnotationPresent(PrimaryKey.class))
			{
				return field;
			}
		}
		return null;
	}

	static synchronized List<Field> storedFields(Class<?> clazz)
	{
		List<Field> fields = FIELDS.get(clazz);
		if (fields == null)
		{
			fields = new ArrayList<>();
			for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass())
			{
				for (Field field : c.getDeclaredFields())
				{
					int modifiers = field.getModifiers();
					// A field whose type storable does not accept, such as an enum, is silently
					// left out here. Realm's annotation processor rejects such a model class when
					// the app is built.
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| field.isAnnotationPresent(Ignore.class) || !storable(field))
					{
						continue;
					}
					field.setAccessible(true);
					fields.add(field);
				}
			}
			fields = Collections.unmodifiableList(fields);
			FIELDS.put(clazz, fields);
		}
		return fields;
	}

	private static boolean storable(Field field)
	{
		Class<?> type = field.getType();
		if (RealmList.class.isAssignableFrom(type))
		{
			return storableValueType(listElementType(field));
		}
		return storableValueType(type);
	}

	private static boolean storableValueType(Class<?> type)
	{
		return type != null && (type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
			|| type == Boolean.class || type == byte[].class || type == Date.class
			|| RealmModel.class.isAssignableFrom(type));
	}

	private static Class<?> listElementType(Field field)
	{
		Type generic = field.getGenericType();
		if (generic instanceof ParameterizedType)
		{
			Type argument = ((ParameterizedType) generic).getActualTypeArguments()[0];
			if (argument instanceof Class)
			{
				return (Class<?>) argument;
			}
		}
		return null;
	}

	/** A detached copy: stored fields copied, linked objects copied in turn. */
	@SuppressWarnings("unchecked")
	static <E> E copy(E object)
	{
		if (object == null)
		{
			return null;
		}
		try
		{
			E copy = (E) newInstance(object.getClass());
			for (Field field : storedFields(object.getClass()))
			{
				field.set(copy, copyValue(field.get(object)));
			}
			return copy;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Object copyValue(Object value)
	{
		if (value instanceof RealmList)
		{
			RealmList<Object> list = new RealmList<>();
			for (Object element : (RealmList<?>) value)
			{
				list.add(copyValue(element));
			}
			return list;
		}
		if (value instanceof RealmModel)
		{
			return copy(value);
		}
		if (value instanceof byte[])
		{
			return ((byte[]) value).clone();
		}
		if (value instanceof Date)
		{
			return new Date(((Date) value).getTime());
		}
		return value;
	}

	private static Object newInstance(Class<?> clazz) throws ReflectiveOperationException
	{
		Constructor<?> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	/** The value of a field, or of the last field of a path; null when the path cannot be followed. */
	static Object fieldValue(Object object, String path)
	{
		List<Object> values = valuesAt(object, path);
		return values.isEmpty() ? null : values.get(0);
	}

	/** The values at a field path: a RealmList met before the last name stands for each of its objects. */
	static List<Object> valuesAt(Object object, String path)
	{
		List<Object> current = new ArrayList<>();
		current.add(object);
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length; i++)
		{
			List<Object> next = new ArrayList<>();
			for (Object owner : current)
			{
				if (owner == null)
				{
					continue;
				}
				Object value = read(owner, names[i]);
				if (i < names.length - 1 && value instanceof Collection)
				{
					next.addAll((Collection<?>) value);
				}
				else
				{
					next.add(value);
				}
			}
			current = next;
		}
		return current;
	}

	private static Object read(Object owner, String name)
	{
		for (Field field : storedFields(owner.getClass()))
		{
			if (field.getName().equals(name))
			{
				try
				{
					return field.get(owner);
				}
				catch (IllegalAccessException e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
			+ owner.getClass().getSimpleName() + "'.");
	}

	private static JSONObject toJson(Object object) throws JSONException, ReflectiveOperationException
	{
		JSONObject json = new JSONObject();
		for (Field field : storedFields(object.getClass()))
		{
			json.put(field.getName(), toJsonValue(field.get(object)));
		}
		return json;
	}

	private static Object toJsonValue(Object value) throws JSONException, ReflectiveOperationException
	{
		if (value == null)
		{
			return JSONObject.NULL;
		}
		if (value instanceof RealmList)
		{
			JSONArray array = new JSONArray();
			for (Object element : (RealmList<?>) value)
			{
				array.put(toJsonValue(element));
			}
			return array;
		}
		if (value instanceof RealmModel)
		{
			return toJson(value);
		}
		if (value instanceof byte[])
		{
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		if (value instanceof Date)
		{
			return ((Date) value).getTime();
		}
		if (value instanceof Float || value instanceof Double)
		{
			// Kept as text so that NaN and infinities survive.
			return value.toString();
		}
		return value;
	}

	private static Object fromJson(Class<?> clazz, JSONObject json) throws JSONException, ReflectiveOperationException
	{
		Object object = newInstance(clazz);
		for (Field field : storedFields(clazz))
		{
			if (json.has(field.getName()))
			{
				Class<?> type = field.getType();
				Class<?> elementType = RealmList.class.isAssignableFrom(type) ? listElementType(field) : null;
				Object value = fromJsonValue(type, elementType, json.get(field.getName()));
				if (value != null || !type.isPrimitive())
				{
					field.set(object, value);
				}
			}
		}
		return object;
	}

	private static Object fromJsonValue(Class<?> type, Class<?> elementType, Object json)
		throws JSONException, ReflectiveOperationException
	{
		if (json == JSONObject.NULL)
		{
			return null;
		}
		if (elementType != null)
		{
			JSONArray array = (JSONArray) json;
			RealmList<Object> list = new RealmList<>();
			for (int i = 0; i < array.length(); i++)
			{
				list.add(fromJsonValue(elementType, null, array.get(i)));
			}
			return list;
		}
		if (RealmModel.class.isAssignableFrom(type))
		{
			return fromJson(type, (JSONObject) json);
		}
		String text = json.toString();
		if (type == String.class)
		{
			return text;
		}
		if (type == byte[].class)
		{
			return Base64.getDecoder().decode(text);
		}
		if (type == Date.class)
		{
			return new Date(Long.parseLong(text));
		}
		if (type == boolean.class || type == Boolean.class)
		{
			return Boolean.valueOf(text);
		}
		if (type == long.class || type == Long.class)
		{
			return Long.valueOf(text);
		}
		if (type == int.class || type == Integer.class)
		{
			return Integer.valueOf(text);
		}
		if (type == short.class || type == Short.class)
		{
			return Short.valueOf(text);
		}
		if (type == byte.class || type == Byte.class)
		{
			return Byte.valueOf(text);
		}
		if (type == double.class || type == Double.class)
		{
			return Double.valueOf(text);
		}
		if (type == float.class || type == Float.class)
		{
			return Float.valueOf(text);
		}
		if (type == char.class || type == Character.class)
		{
			return text.charAt(0);
		}
		return json;
	}
}
