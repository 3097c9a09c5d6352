/*
 * Stand-in written from the client's callers: the in-memory state of the service component
 * stand-in (bills parsed from the posted bill XML, users, hand devices, exception log, sessions).
 * Not the real service component.
 */
package standin.service;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.sf.json.JSONObject;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Bill statuses: 0 未上传 (saved), 1 解析失败 (a code not in the base data), 2 上传中 (uploaded, queued),
 * 3 上传失败 (a bill without codes), then on the platform 5 处理失败 (a code already reported in
 * another bill of the same type), 4 上传成功 and, one step later, 6 处理成功. A queued bill moves on
 * after {@link #processDelay} ms, checked whenever the bills are read. Posting a bill with the same
 * BillID again replaces it, except while it is 上传中, 上传成功 or 处理成功 (then it can be neither
 * replaced nor deleted).
 */
public class Store {
	public static long processDelay = 3000;

	/** One bill as posted: Bill@Name = type, @BillID = id, @CorpOrderID = number. */
	public static class Bill {
		public String id, type, no, fileName, status, message;
		public Map<String, String> attrs = new LinkedHashMap<String, String>();
		/** the attributes of each Data element (Code, UpperCorpOrderID, CustomerID...) */
		public List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		public List<Row> rows = new ArrayList<Row>();
		public Date date;
		long seq, changedAt;

		public String attr(String name) {
			return attrs.get(name);
		}

		public boolean isIn() {
			return type.equals("102") || type.equals("103");
		}

		public boolean local() {
			return status.compareTo("4") < 0;
		}

		/** 上传中, 上传成功 and 处理成功 bills can be neither changed nor deleted. */
		public boolean locked() {
			return status.equals("2") || status.equals("4") || status.equals("6");
		}
	}

	/** Drugs held by some codes, one row per drug (and batch): the number of units and the codes. */
	public static class Row {
		public long relaId;
		public String drugId, batch;
		public int num;
		public List<Map<String, String>> codes = new ArrayList<Map<String, String>>();
	}

	public final BaseData base = new BaseData();
	private final Map<String, Bill> bills = new LinkedHashMap<String, Bill>();
	private final Map<Long, Row> rows = new LinkedHashMap<Long, Row>();
	final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
	final Map<String, String> pdas = new LinkedHashMap<String, String>();
	private final List<String[]> log = new ArrayList<String[]>();
	private final Set<String> sessions = new HashSet<String>();
	boolean openAllDrugInfo = true;
	String ukeyPassword;
	private long seq, relaSeq;

	/* ---- sessions ---- */

	public synchronized String newSession() {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.add(id);
		return id;
	}

	public synchronized boolean validSession(String id) {
		return id != null && sessions.contains(id);
	}

	/* ---- exception log ---- */

	public synchronized void log(String errCode, String errMsg) {
		log.add(0, new String[] { now(), errCode, errMsg });
	}

	public synchronized List<String[]> log() {
		return new ArrayList<String[]>(log);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/* ---- drugs under codes ---- */

	/**
	 * Groups the units under the given Data elements by drug, and by batch when perBatch
	 * (otherwise a row keeps its batch only while all its units share it). Unknown codes are
	 * skipped.
	 */
	public List<Row> group(List<Map<String, String>> data, boolean perBatch) {
		Map<String, Row> map = new LinkedHashMap<String, Row>();
		for (Map<String, String> d : data) {
			BaseData.Code code = base.code(d.get("Code"));
			if (code == null) {
				continue;
			}
			for (BaseData.Code leaf : base.leaves(code)) {
				JSONObject batch = base.batch(leaf.batch);
				if (batch == null) {
					continue;
				}
				String drugId = batch.getString("drugId");
				String key = perBatch ? drugId + "|" + leaf.batch : drugId;
				Row row = map.get(key);
				if (row == null) {
					row = new Row();
					row.drugId = drugId;
					row.batch = leaf.batch;
					map.put(key, row);
				} else if (row.batch != null && !row.batch.equals(leaf.batch)) {
					row.batch = null;
				}
				row.num++;
				if (!row.codes.contains(d)) {
					row.codes.add(d);
				}
			}
		}
		return new ArrayList<Row>(map.values());
	}

	/** One Data element holding just a code. */
	public static List<Map<String, String>> codeData(String code) {
		Map<String, String> d = new LinkedHashMap<String, String>();
		d.put("Code", code);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(d);
		return list;
	}

	/* ---- bills ---- */

	/**
	 * Saves (status 0) or saves and queues (status 2) a posted bill. Returns null when accepted,
	 * else the reason; a bill holding codes not in the base data is kept with status 1.
	 */
	public synchronized String saveBill(String fileName, byte[] body, boolean upload) {
		Bill bill = new Bill();
		bill.fileName = fileName;
		String err = parse(bill, body);
		if (err != null) {
			log("101", "单据文件[" + fileName + "]被拒绝：" + err);
			return err;
		}
		Bill old = bills.get(bill.id);
		if (old != null && old.locked()) {
			err = "单据[" + old.no + "]" + state(old) + "，不能修改。";
			log("102", err);
			return err;
		}
		if (old != null) {
			dropRows(old);
			bills.remove(old.id);
		}
		bill.status = upload ? "2" : "0";
		for (Map<String, String> d : bill.data) {
			if (base.code(d.get("Code")) == null) {
				bill.status = "1";
				bill.message = "监管码[" + d.get("Code") + "]不存在。";
				log("103", "单据[" + bill.no + "]解析失败：" + bill.message);
				break;
			}
		}
		bill.seq = ++seq;
		bill.changedAt = System.currentTimeMillis();
		bill.rows = group(bill.data, openAllDrugInfo);
		for (Row row : bill.rows) {
			row.relaId = ++relaSeq;
			rows.put(row.relaId, row);
		}
		bills.put(bill.id, bill);
		return bill.status.equals("1") ? bill.message : null;
	}

	private String parse(Bill bill, byte[] body) {
		Document doc;
		try {
			doc = new SAXReader().read(new ByteArrayInputStream(body));
		} catch (Exception e) {
			return "单据文件格式错误：" + e.getMessage();
		}
		Element root = doc.getRootElement();
		Element event = root.element("Event");
		Element el = event == null ? null : event.element("Bill");
		if (el == null) {
			return "单据文件中没有单据（Document/Event/Bill）。";
		}
		for (Iterator<?> it = el.attributeIterator(); it.hasNext();) {
			Attribute a = (Attribute) it.next();
			bill.attrs.put(a.getName(), a.getValue());
		}
		bill.attrs.put("License", root.attributeValue("License"));
		bill.attrs.put("SN", root.attributeValue("SN"));
		bill.type = el.attributeValue("Name", "");
		bill.id = el.attributeValue("BillID", "");
		bill.no = el.attributeValue("CorpOrderID", "");
		if (!base.dim("billType").containsKey(bill.type)) {
			return "单据类型[" + bill.type + "]不正确。";
		}
		if (bill.id.isEmpty()) {
			return "单据缺少单据编号（BillID）。";
		}
		if (!(bill.isIn() ? "StockIn" : "StockOut").equals(event.attributeValue("ID"))) {
			return "单据类型[" + bill.type + "]与事件[" + event.attributeValue("ID") + "]不符。";
		}
		try {
			bill.date = BaseData.parse("yyyy-MM-dd HH:mm:ss", bill.attr("ActDate"));
		} catch (IllegalArgumentException e) {
			return "单据日期[" + bill.attr("ActDate") + "]格式错误。";
		}
		if (bill.date == null) {
			bill.date = new Date();
		}
		Element field = el.element("DataField");
		if (field != null) {
			for (Iterator<?> it = field.elementIterator("Data"); it.hasNext();) {
				Element data = (Element) it.next();
				Map<String, String> d = new LinkedHashMap<String, String>();
				for (Iterator<?> at = data.attributeIterator(); at.hasNext();) {
					Attribute a = (Attribute) at.next();
					d.put(a.getName(), a.getValue());
				}
				bill.data.add(d);
			}
		}
		return null;
	}

	/** "正在上传" or "已上传成功" / "已处理成功" ... */
	private String state(Bill bill) {
		return bill.status.equals("2") ? "正在上传" : "已" + base.statusName(bill.status);
	}

	private void dropRows(Bill bill) {
		for (Row row : bill.rows) {
			rows.remove(row.relaId);
		}
	}

	/** Deletes a bill; returns null, or the reason it cannot be deleted. */
	public synchronized String deleteBill(String id, String type) {
		Bill bill = bill(id, type);
		if (bill == null) {
			return "单据[" + id + "]不存在。";
		}
		if (bill.locked()) {
			return "单据[" + bill.no + "]" + state(bill) + "，不能删除。";
		}
		dropRows(bill);
		bills.remove(bill.id);
		return null;
	}

	/** Queues saved bills for upload (i-th id with i-th type); all or none. Null, or the reason. */
	public synchronized String upload(String[] ids, String[] types) {
		advance();
		List<Bill> list = new ArrayList<Bill>();
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].trim().isEmpty()) {
				continue;
			}
			Bill bill = bill(ids[i].trim(), i < types.length ? types[i].trim() : null);
			if (bill == null) {
				return "单据[" + ids[i] + "]不存在。";
			}
			if (bill.status.equals("1")) {
				return "单据[" + bill.no + "]解析失败，不能上传：" + bill.message;
			}
			if (bill.locked()) {
				return "单据[" + bill.no + "]" + state(bill) + "，不能重复上传。";
			}
			list.add(bill);
		}
		if (list.isEmpty()) {
			return "没有需要上传的单据。";
		}
		for (Bill bill : list) {
			bill.status = "2";
			bill.message = null;
			bill.changedAt = System.currentTimeMillis();
		}
		return null;
	}

	/** Moves queued bills on to their platform status (see the class comment). */
	private void advance() {
		long now = System.currentTimeMillis();
		for (Bill bill : bills.values()) {
			if (bill.status.equals("2") && now - bill.changedAt >= processDelay) {
				bill.changedAt = now;
				String dup = bill.data.isEmpty() ? null : reported(bill);
				if (bill.data.isEmpty()) {
					bill.status = "3";
					bill.message = "单据中没有药品电子监管码。";
					log("201", "单据[" + bill.no + "]上传失败：" + bill.message);
				} else if (dup != null) {
					bill.status = "5";
					bill.message = dup;
					log("202", "单据[" + bill.no + "]处理失败：" + dup);
				} else {
					bill.status = "4";
					bill.message = "上传成功";
				}
			}
			if (bill.status.equals("4") && now - bill.changedAt >= processDelay) {
				bill.status = "6";
				bill.message = "处理成功";
			}
		}
	}

	/** The reason when a code of the bill is already in an accepted bill of the same type. */
	private String reported(Bill bill) {
		for (Bill other : bills.values()) {
			if (other == bill || !other.type.equals(bill.type)
					|| !(other.status.equals("4") || other.status.equals("6"))) {
				continue;
			}
			for (Map<String, String> d : bill.data) {
				for (Map<String, String> o : other.data) {
					if (d.get("Code") != null && d.get("Code").equals(o.get("Code"))) {
						return "监管码[" + d.get("Code") + "]已在单据[" + other.no + "]中上报。";
					}
				}
			}
		}
		return null;
	}

	/** A bill by id (and type, when given). */
	public synchronized Bill bill(String id, String type) {
		advance();
		Bill bill = id == null ? null : bills.get(id);
		return bill == null || !Query.empty(type) && !type.equals(bill.type) ? null : bill;
	}

	/** All bills, the latest saved first. */
	public synchronized List<Bill> bills() {
		advance();
		List<Bill> list = new ArrayList<Bill>(bills.values());
		Collections.sort(list, new Comparator<Bill>() {
			public int compare(Bill a, Bill b) {
				return Long.compare(b.seq, a.seq);
			}
		});
		return list;
	}

	public synchronized Row row(long relaId) {
		return rows.get(relaId);
	}

	/** Whether the bill holds the code: the code itself or one of its packages. */
	public boolean holds(Bill bill, String code) {
		for (Map<String, String> d : bill.data) {
			if (d.get("Code") != null && base.holds(d.get("Code"), code)) {
				return true;
			}
		}
		return false;
	}
}
