/*
 * Converts an outgoing warehouse bill into a bill model, builds a StockOut XML document from it in
 * createDocument, and pretty-prints that document in UTF-8 to a file in the LOCALBILL_PATH
 * directory. It then passes the file path and the isUpload flag to the common service's
 * saveOrUploadBill. A CraneException from any step is logged and rethrown unchanged. Any other
 * exception is logged and wrapped in a CraneLocalException that carries the same message.
 */
package com.mimetra.crane.business.cwho.service.impl;

import com.mimetra.crane.business.XMLDictionary;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.cwho.service.CheckOutService;
import com.mimetra.crane.context.CraneException;
import com.mimetra.crane.context.CraneLocalException;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.ModelWrapper;
import com.mimetra.crane.model.OutWarehouseBill;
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

public class CheckOutServiceImpl implements CheckOutService ,XMLDictionary{

	private final static Log log = LogFactory.getLog(CheckOutServiceImpl.class);
	
	/**
	 * The service is looked up on every call rather than cached, so each call uses whatever
	 * instance the registry currently holds.
	 */
	private CommonService getCommonService(){		
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	
	private Document createDocument(Bill argBill){
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("Document");
		root.addAttribute("xmlns:xsi", "http://www1.drugadmin.com");
		root.addAttribute("Version", "3.0");
		root.addAttribute("SN", argBill.getSn());
		root.addAttribute("License", argBill.getLicense());
		
		Element event = root.addElement("Event");
		event.addAttribute("ID", "StockOut");
		Element bill = event.addElement("Bill");
		bill.addAttribute("Name", argBill.getName());
		bill.addAttribute("BillID", argBill.getBillId());
		bill.addAttribute("CorpOrderID", argBill.getCorpOrderId());
		bill.addAttribute("ToCorpID", argBill.getToCorpId());
		bill.addAttribute("Comment", argBill.getComment());
		bill.addAttribute("Actor", argBill.getActor());
		bill.addAttribute("ActDate", argBill.getActDate());
		
		Element dataField = bill.addElement("DataField");
		List<BillData> billData = argBill.getData();
		// Each entry adds one Data element that carries only its Code; an empty list leaves an
		// empty DataField element.
		for (int i = 0; i < billData.size(); i++) {
			BillData bData = billData.get(i);
			Element data = dataField.addElement("Data");
			data.addAttribute("Code", bData.getCode());
		}
			
		return document;
	}
	
	@Override
	public void saveOrUploadBill(OutWarehouseBill downloadBill,	boolean isUpload) throws CraneException {

		Bill argBill = ModelWrapper.warpJsonCheckBill(downloadBill);
		try {
			Document document = this.createDocument(argBill);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			// For example, bill type OUT, number B01 and ID X9 give OUT_B01_X9.xml; a later bill
			// with the same three values overwrites that file.
			String fileName = MessageFormat.format("{0}_{1}_{2}.xml", downloadBill.getBillType(), downloadBill.getBillNo(), downloadBill.getBillID());
			String file = LOCALBILL_PATH + "/" + fileName;
			XMLWriter writer = new XMLWriter(new FileOutputStream(file),format);
			// The writer is closed even when writing fails, so the file handle is released before
			// the exception reaches the catch blocks below.
			try {
				writer.write(document);
			} finally {
				writer.close();
			}
			
			// This call must come after the file has been fully written and closed.
			this.getCommonService().saveOrUploadBill(file, isUpload);
			log.info("向服务器端传送单据成功！");
		} catch(CraneException e){
			log.error("向服务器端传送单据失败："+e.getMessage());
			throw e;
		}catch (Exception e) {
			log.error("本地应用程序异常！", e);
			throw new CraneLocalException(e.getMessage());
		}
	}
}
