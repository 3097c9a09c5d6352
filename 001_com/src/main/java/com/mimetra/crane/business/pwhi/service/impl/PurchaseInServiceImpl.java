/*
 * Turns a purchase-in bill into a pretty-printed UTF-8 XML file under LOCALBILL_PATH, then passes
 * that file's path to the common service to save or upload. saveOrUploadBill converts the bill
 * with ModelWrapper, builds the XML tree with createDocument, writes it, and only then calls the
 * common service. A CraneException is rethrown unchanged, and any other exception is wrapped in a
 * CraneLocalException.
 */
package com.mimetra.crane.business.pwhi.service.impl;

import com.mimetra.crane.business.XMLDictionary;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.pwhi.service.PurchaseInService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.InWarehouseBill;
import com.mimetra.crane.model.ModelWrapper;
import com.mimetra.crane.model.json.Bill;
import com.mimetra.crane.model.json.BillData;

import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * 购进入库单提交服务层实现类文件
 */
public class PurchaseInServiceImpl implements PurchaseInService, XMLDictionary{

private static final Log log = LogFactory.getLog(PurchaseInServiceImpl.class);
	
	private CommonService getCommonService(){
		return (CommonService)ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * The root carries the version, SN and License, with one Event whose ID is StockIn and one
	 * Bill element built from the header fields. The DataField gets one Data element for each
	 * BillData, in list order, and stays empty when the list is empty.
	 */
	private Document createDocument(Bill argBill) {
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("Document");
		root.addAttribute("xmlns:xsi", "http://www1.drugadmin.com");
		root.addAttribute("Version", "3.0");
		root.addAttribute("SN", argBill.getSn());
		root.addAttribute("License", argBill.getLicense());
		Element event = root.addElement("Event");
		event.addAttribute("ID", "StockIn");
		Element bill = event.addElement("Bill");
		bill.addAttribute("Name", argBill.getName());
		bill.addAttribute("BillID", argBill.getBillId());
		bill.addAttribute("CorpOrderID", argBill.getCorpOrderId());
		bill.addAttribute("Actor", argBill.getActor());
		bill.addAttribute("ActDate", argBill.getActDate());
		bill.addAttribute("FromCorpID", argBill.getFromCorpId());
		Element dataField = bill.addElement("DataField");
		List<BillData> billData = argBill.getData();
		for (int i = 0; i < billData.size(); i++) {
			BillData bData = billData.get(i);
			Element data = dataField.addElement("Data");
			data.addAttribute("Code", bData.getCode());
			data.addAttribute("UpperCorpOrderID", bData.getUpperCorpOrderID());
		}
		return document;
	}
	
	@Override
	public void saveOrUploadBill(InWarehouseBill inBill, boolean isUpload) {
		Bill bill=ModelWrapper.wrapJsonPurchaseBill(inBill);
		try {
			Document document=createDocument(bill);
			OutputFormat format = OutputFormat.createPrettyPrint();
	        format.setEncoding("UTF-8");
	        // For example, name A, corp order B and bill id C give A_B_C.xml. A repeated
	        // combination reuses the same path, and FileOutputStream truncates the old file.
	        String fileName=MessageFormat.format("{0}_{1}_{2}.xml", bill.getName(), bill.getCorpOrderId(), bill.getBillId());
	        String file = LOCALBILL_PATH + "/" + fileName; 
	        XMLWriter writer = new XMLWriter(new FileOutputStream(file), format);
	        // The finally block closes the writer even if writing fails, so the file is complete
	        // and released before it is handed on.
	        try {
	            writer.write(document);
	        } finally {
	            writer.close();
	        }
	        // The common service gets the path of the closed file and chooses between saving and
	        // uploading from isUpload.
	        getCommonService().saveOrUploadBill(file, isUpload);
	        log.info("向服务器端传送单据成功！");
		} catch (CraneException e) {
			log.error("向服务器端传送单据失败：" + e.getMessage());
			// Server-side failures reach the caller with their original type.
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			// Other failures, such as a file write error, keep only their message; the original
			// exception is logged here and not attached as the cause.
			throw new CraneLocalException(e.getMessage());
		}
	}

}
