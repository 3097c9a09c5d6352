package com.mimetra.crane.business;

import java.text.SimpleDateFormat;
import java.util.List;

import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumBillStatus;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.InWarehouseBillSearch;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.util.BillNoGenerator;
import com.mimetra.crane.util.UUIDGenerator;

/** In bills as the forms build and list them (test support). */
public final class InBills {

	/** A new bill as a form's 新建 builds it and its Info's refresh completes it. */
	public static InWarehouseBill newBill(CommonService common, EnumBillName name) {
		InWarehouseBill bill = new InWarehouseBill();
		bill.setBillID((String) new UUIDGenerator().generate());
		bill.setBillNo(BillNoGenerator.generate());
		bill.setBillName(name);
		bill.setActor("操作人");
		bill.setInPutDate(common.getCurrentTime());
		bill.setProcessStatus(EnumBillStatus.UNUPLOAD.toString());
		return bill;
	}

	/** Adds a scanned code as the Info's addMCode does. */
	public static void scan(InWarehouseBill bill, String code, String upperCorpOrderID) {
		MCodeInBillInfo mCode = new MCodeInBillInfo();
		mCode.setMonitoringCode(code);
		mCode.setUpperCorpOrderID(upperCorpOrderID);
		bill.getmCodeInfo().add(mCode);
	}

	/** A search of today's bills of the form, as its list's query fills it. */
	public static InWarehouseBillSearch search(CommonService common, EnumBillName name) {
		InWarehouseBillSearch search = new InWarehouseBillSearch();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(common.getCurrentTime());
		search.setInputDateFrom(today);
		search.setInputDateTo(today);
		search.setBillType(name.getName());
		return search;
	}

	/** The bill as its form's list query finds it by number, or null. */
	public static InWarehouseBill listed(CommonService common, EnumBillName name, String billNo) {
		InWarehouseBillSearch search = search(common, name);
		search.setBillNo(billNo);
		List<InWarehouseBill> rows = common.queryInBill(search).getInBill();
		return rows.isEmpty() ? null : rows.get(0);
	}
}
