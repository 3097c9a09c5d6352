/*
 * Stand-in written from the client's callers: the base data (corporations, drugs, supervision
 * codes, pre-out bills, dictionaries) of the service component stand-in, read from
 * /standin/base-data.json. Not the real platform's data.
 */
package standin.service;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

/** The base data; corporations and the products dictionary can be reloaded separately (syncBaseInfo). */
public class BaseData {
	static final String RESOURCE = "/standin/base-data.json";

	/** One supervision code: its level, its batch (leaves) and its next-level codes. */
	public static class Code {
		public String code, level, batch;
		public Code parent;
		public List<Code> children = new ArrayList<Code>();
	}

	/** An upstream outbound order (上游出库单). */
	public static class PreOutBill {
		public String billID, corpOrderID, companyID;
		public Date date;
		public List<String> codes = new ArrayList<String>();
	}

	Map<String, String> corporations = new LinkedHashMap<String, String>();
	Map<String, String> codeLevels = new LinkedHashMap<String, String>();
	/** drugId → drug fields as in the file */
	Map<String, JSONObject> drugs = new LinkedHashMap<String, JSONObject>();
	/** produceInfoId → batch fields */
	Map<String, JSONObject> batches = new LinkedHashMap<String, JSONObject>();
	Map<String, Code> codes = new LinkedHashMap<String, Code>();
	List<PreOutBill> preOutBills = new ArrayList<PreOutBill>();
	Map<String, Map<String, String>> dimData = new LinkedHashMap<String, Map<String, String>>();

	public BaseData() {
		JSONObject json = read();
		loadCorporations(json);
		loadProducts(json);
		codeLevels = toMap(json.getJSONObject("codeLevels"));
		JSONObject dims = json.getJSONObject("dimData");
		for (Iterator<?> it = dims.keys(); it.hasNext();) {
			String type = (String) it.next();
			dimData.put(type, toMap(dims.getJSONObject(type)));
		}
		JSONArray pre = json.getJSONArray("preOutBills");
		for (int i = 0; i < pre.size(); i++) {
			JSONObject o = pre.getJSONObject(i);
			PreOutBill b = new PreOutBill();
			b.billID = o.getString("billID");
			b.corpOrderID = o.getString("corpOrderID");
			b.companyID = o.getString("companyID");
			b.date = parse("yyyy-MM-dd HH:mm:ss", o.getString("date"));
			for (Object c : o.getJSONArray("codes")) {
				b.codes.add(c.toString());
			}
			preOutBills.add(b);
		}
	}

	/** Reloads one part of the base data from the file: "Corporations" or "ProductsDic". */
	public synchronized boolean sync(String kind) {
		if ("Corporations".equals(kind)) {
			loadCorporations(read());
		} else if ("ProductsDic".equals(kind)) {
			loadProducts(read());
		} else {
			return false;
		}
		return true;
	}

	private void loadCorporations(JSONObject json) {
		corporations = toMap(json.getJSONObject("corporations"));
	}

	private void loadProducts(JSONObject json) {
		Map<String, JSONObject> d = new LinkedHashMap<String, JSONObject>();
		for (Object o : json.getJSONArray("drugs")) {
			d.put(((JSONObject) o).getString("drugId"), (JSONObject) o);
		}
		Map<String, JSONObject> b = new LinkedHashMap<String, JSONObject>();
		for (Object o : json.getJSONArray("batches")) {
			b.put(((JSONObject) o).getString("produceInfoId"), (JSONObject) o);
		}
		Map<String, Code> c = new LinkedHashMap<String, Code>();
		for (Object o : json.getJSONArray("codes")) {
			addCode(c, (JSONObject) o, null);
		}
		drugs = d;
		batches = b;
		codes = c;
	}

	private static void addCode(Map<String, Code> all, JSONObject o, Code parent) {
		Code code = new Code();
		code.code = o.getString("code");
		code.level = o.getString("level");
		code.batch = o.optString("batch", parent == null ? null : parent.batch);
		code.parent = parent;
		if (parent != null) {
			parent.children.add(code);
		}
		all.put(code.code, code);
		JSONArray children = o.optJSONArray("children");
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				addCode(all, children.getJSONObject(i), code);
			}
		}
	}

	private static JSONObject read() {
		InputStream in = BaseData.class.getResourceAsStream(RESOURCE);
		try {
			return JSONObject.fromObject(IOUtils.toString(in, "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + RESOURCE, e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	private static Map<String, String> toMap(JSONObject o) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Iterator<?> it = o.keys(); it.hasNext();) {
			String key = (String) it.next();
			map.put(key, o.getString(key));
		}
		return map;
	}

	static Date parse(String pattern, String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad date: " + text);
		}
	}

	/* ---- look-ups ---- */

	public synchronized Code code(String code) {
		return code == null ? null : codes.get(code.trim());
	}

	/** The level-1 codes under a code (the code itself for a leaf). */
	public List<Code> leaves(Code code) {
		List<Code> list = new ArrayList<Code>();
		if (code.children.isEmpty()) {
			list.add(code);
		}
		for (Code c : code.children) {
			list.addAll(leaves(c));
		}
		return list;
	}

	/** true when {@code held} is {@code code} or one of its packages (a parent at any level). */
	public boolean holds(String held, String code) {
		for (Code c = code(code); c != null; c = c.parent) {
			if (c.code.equals(held)) {
				return true;
			}
		}
		return held.equals(code);
	}

	public synchronized JSONObject batch(String produceInfoId) {
		return produceInfoId == null ? null : batches.get(produceInfoId);
	}

	public synchronized JSONObject drugOfBatch(String produceInfoId) {
		JSONObject batch = batch(produceInfoId);
		return batch == null ? null : drugs.get(batch.getString("drugId"));
	}

	public synchronized Map<String, String> corporations() {
		return corporations;
	}

	public synchronized Map<String, JSONObject> drugs() {
		return drugs;
	}

	public String levelName(String level) {
		return level == null ? null : codeLevels.get(level);
	}

	/** The dictionary of one type; empty for an unknown type. */
	public Map<String, String> dim(String type) {
		Map<String, String> dim = dimData.get(type);
		return dim == null ? new LinkedHashMap<String, String>() : dim;
	}

	/** Label of a code in a dictionary; the code itself when it has none. */
	public String label(String type, String code) {
		String label = dim(type).get(code);
		return label == null ? code : label;
	}

	/** Label of a bill status, local (0..3) or platform (4..6). */
	public String statusName(String status) {
		String label = dim("billStatusLocal").get(status);
		return label != null ? label : label("billStatusServer", status);
	}
}
