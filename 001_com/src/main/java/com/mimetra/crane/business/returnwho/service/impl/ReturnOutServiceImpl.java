/*
 * Turns an outbound return bill into XML, writes it to a file under LOCALBILL_PATH, then passes
 * the file path to the common service for saving or upload. saveOrUploadBill wraps the model into
 * a Bill, createDocument builds the Document/Event/Bill/DataField tree, and XMLWriter writes it
 * pretty-printed as UTF-8. Service errors are logged and rethrown as they are. Any other failure
 * is logged and wrapped in CraneLocalException.
 */
package com.mimetra.crane.business.returnwho.service.impl;

import com.mimetra.crane.business.XMLDictionary;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.returnwho.service.ReturnOutService;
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

public class ReturnOutServiceImpl implements ReturnOutService, XMLDictionary {

	private static final Log log = LogFactory.getLog(ReturnOutServiceImpl.class);
	
	/**
	 * Fetched from ServiceProvier by name on every call rather than kept in a field.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * Bill attributes are copied straight from the getters. Each data item becomes one Data
	 * element that carries only its code, so three items give three Data children and an empty
	 * list gives an empty DataField.
	 */
	private Document createDocument(Bill argBill) {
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
		bill.addAttribute("InCorpOrderID", argBill.getInCorpOrderID());
		bill.addAttribute("ReturnType", argBill.getReturnType());
		bill.addAttribute("ReturnCase", argBill.getReturnCase());
		bill.addAttribute("ToCorpID", argBill.getToCorpId());
		bill.addAttribute("Actor", argBill.getActor());
		bill.addAttribute("ActDate", argBill.getActDate());
		bill.addAttribute("Comment", argBill.getComment());
		
		Element dataField = bill.addElement("DataField");
		
		List<BillData> billData = argBill.getData();
		BillData bData = null;
		for(int i=0; i<billData.size(); i++) {
			bData = billData.get(i);
			Element data = dataField.addElement("Data");
			data.addAttribute("Code", bData.getCode());
		}
		
		return document;
	}
	
	@Override
	public void saveOrUploadBill(OutWarehouseBill outBill, boolean isUpload) {
		Bill bill = ModelWrapper.wrapJsonReturnBill(outBill);
		try {
			Document document = createDocument(bill);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			// The file name joins name, corp order id and bill id. For example, "R", "A1" and "B2"
			// give "R_A1_B2.xml".
			String fileName = MessageFormat.format("{0}_{1}_{2}.xml", bill.getName(), bill.getCorpOrderId(), bill.getBillId());
			
			String file = LOCALBILL_PATH  + "/" + fileName;
			XMLWriter writer = new XMLWriter(new FileOutputStream(file), format);
			// Closing in finally releases the stream even if write fails, and the file is complete
			// before its path is handed on.
			try {
				writer.write(document);
			} finally {
				writer.close();
			}
			getCommonService().saveOrUploadBill(file, isUpload);
			log.info("向服务器端传送单据成功！");
		}  catch (CraneException e) {
			log.error("向服务器端传送单据失败：" + e.getMessage());
			throw e;
		} catch(Exception e) {
			log.error("本地应用程序异常！", e);
			throw new CraneLocalException(e.getMessage());
		}
		
	}

}
