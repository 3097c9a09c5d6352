/*
 * Turns a vaccine stock-out bill into an XML file on local disk and hands that file's path to the
 * common service, which saves or uploads it depending on the flag. It also answers simple lookups
 * of the drug, supervision code and recipient for a bill. saveOrUploadBill wraps the bill through
 * ModelWrapper, builds the tree with createDocument, writes it under LOCALBILL_PATH and only then
 * calls the common service. The common service is fetched by name from ServiceProvier on each use
 * rather than held in a field.
 */
package com.mimetra.crane.business.vwho.service.impl;

import com.mimetra.crane.business.XMLDictionary;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.vwho.service.VaccineOutService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.DrugInfo;
import com.mimetra.crane.model.MCodeInBillInfo;
import com.mimetra.crane.model.ModelWrapper;
import com.mimetra.crane.model.OutWarehouseBill;
import com.mimetra.crane.model.json.Bill;
import com.mimetra.crane.model.json.BillData;

import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 疫苗出库服务实现
 * 
 */
public class VaccineOutServiceImpl implements VaccineOutService, XMLDictionary {

	private static final Log log = LogFactory
			.getLog(VaccineOutServiceImpl.class);
	
	/**
	 * 通用服务
	 * 
	 * @return 通用服务
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier
				.getService("business.commonService");
	}

	/**
	 * 构造单据文档对象
	 * 
	 * @param argBill
	 *            单据
	 * @return 文档对象
	 */
	@SuppressWarnings("unchecked")
	private Document createDocument(Bill argBill) {
		// Builds a fixed tree: a Document root with version, SN and licence attributes, one Event
		// with ID StockOut, one Bill, and a DataField with one Data element per BillData entry,
		// each carrying the code and the recipient's ID and ID type.
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("Document");
		root.addAttribute("xmlns:xsi", "http://www1.drugadmin.com");
		root.addAttribute("Version", "3.0");
		root.addAttribute("SN", argBill.getSn());
		root.addAttribute("License", argBill.getLicense());
		Element vaccineEvent = root.addElement("Event");
		vaccineEvent.addAttribute("ID", "StockOut");
		Element bill = vaccineEvent.addElement("Bill");
		bill.addAttribute("Name", argBill.getName());
		bill.addAttribute("BillID", argBill.getBillId());
		bill.addAttribute("CorpOrderID", argBill.getCorpOrderId());
		bill.addAttribute("DrugPhysicName", argBill.getDrugPhysicName());
		bill.addAttribute("Actor", argBill.getActor());
		bill.addAttribute("ActDate", argBill.getActDate());
		Element dataField = bill.addElement("DataField");

		List<BillData> billData = argBill.getData();
		for (int i = 0; i < billData.size(); i++) {
			BillData bData = billData.get(i);
			Element data = dataField.addElement("Data");
			data.addAttribute("Code", bData.getCode());
			data.addAttribute("CustomerID", bData.getCustomerID());
			data.addAttribute("CustomerIDType", bData.getCustomerIDType());
		}

		return document;
	}

	@SuppressWarnings("static-access")
	@Override
	public void saveOrUploadBill(OutWarehouseBill outBill, boolean isUpload) {
		Bill bill = ModelWrapper.wrapJsonVaccineBill(outBill);
		try {
			Document document = createDocument(bill);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			// A bill named A with order B and ID C is written as A_B_C.xml, so two bills sharing
			// all three values overwrite the same file.
			String fileName = MessageFormat.format("{0}_{1}_{2}.xml", bill.getName(),
					bill.getCorpOrderId(), bill.getBillId());
			String file = LOCALBILL_PATH + "/" + fileName;
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The file is fully written and closed before its path is passed on, so the common
				// service never sees a partly written document.
				XMLWriter writer = new XMLWriter(out, format);
				writer.write(document);
				writer.close();
			} finally {
				out.close();
			}
			// 保存或者发送单据
			getCommonService().saveOrUploadBill(file, isUpload);

			log.info("向服务器端传送单据成功！");
		} catch (CraneException e) {
			log.error("向服务器端传送单据失败：" + e.getMessage());
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			throw new CraneLocalException(e.getMessage());
		}
	}

	@Override
	public DrugInfo queryDrugByBill(OutWarehouseBill bill) {
		DrugInfo drug = new DrugInfo();
		// 如果单据无处理状态，直接返回
		if (bill.getProcessStatus() == null) {
			return drug;
		}
		List<DrugInfo> drugs = getCommonService().queryDrugInBillDetail(bill);
		// Only the first drug found is used; when none is found the error is logged and the empty
		// DrugInfo is returned.
		if (drugs.size() > 0) {
			drug = drugs.get(0);
		} else {
			log.error("未查询到关于疫苗接种单[" + bill.getBillNo() + "]的药品信息。");
		}

		return drug;
	}

	@Override
	public MCodeInBillInfo queryMCodeByBill(OutWarehouseBill bill) {
		MCodeInBillInfo code = new MCodeInBillInfo();
		// 如果单据无处理状态，直接返回
		if (bill.getProcessStatus() == null) {
			return code;
		}

		// Unlike the drug lookup, the codes come from the bill itself rather than the common
		// service, and only the first is returned.
		List<MCodeInBillInfo> codes = bill.getmCodeInfo();
		if (codes.size() > 0) {
			code = codes.get(0);
		} else {
			log.error("未查询到关于疫苗接种单[" + bill.getBillNo() + "]的监管码信息。");
		}
		return code;
	}

	@Override
	public List<String> getCustomer(OutWarehouseBill bill) {
		List<String> customers = new ArrayList<String>();
		// Null parts become empty strings, so type name Card with ID 123 gives Card:123 and two
		// nulls give a lone colon; the list always holds exactly one entry.
		String customer = (bill.getCustomerIDTypeNm() == null ? "" : bill
				.getCustomerIDTypeNm())
				+ ":"
				+ (bill.getCustomerID() == null ? "" : bill.getCustomerID());
		customers.add(customer);
		return customers;
	}

}
