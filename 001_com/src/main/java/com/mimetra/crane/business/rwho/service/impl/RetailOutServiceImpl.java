/*
 * Turns an outbound bill into a StockOut XML file under LOCALBILL_PATH and passes that file's path
 * to the common service, which saves or uploads it. saveOrUploadBill wraps the bill through
 * ModelWrapper. createDocument then builds the Document, Event, Bill and DataField tree, with one
 * Data element per bill item, and XMLWriter writes it as pretty-printed UTF-8. Common-service
 * failures are logged and rethrown unchanged; any other exception becomes a CraneLocalException.
 */
package com.mimetra.crane.business.rwho.service.impl;

import com.mimetra.crane.business.XMLDictionary;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.rwho.service.RetailOutService;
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

/**
 * 零售出库
 */
public class RetailOutServiceImpl implements RetailOutService, XMLDictionary {
	
	private static final Log log = LogFactory.getLog(RetailOutServiceImpl.class);
	
	/**
	 * The service is looked up on each call rather than cached, so this class keeps no instance
	 * state.
	 */
	private CommonService getCommonService(){
		return (CommonService)ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * Attribute values come straight from the wrapped bill's getters, and each element is added
	 * under the previous one to give the nesting Document, Event, Bill, DataField.
	 */
	private Document createDocument(Bill argBill){
		Document document = DocumentHelper.createDocument();
		// root
		Element root = document.addElement("Document");
		root.addAttribute("xmlns:xsi", "http://www1.drugadmin.com");
		root.addAttribute("Version", "3.0");
		root.addAttribute("SN", argBill.getSn());
		root.addAttribute("License", argBill.getLicense());

		// event
		Element event = root.addElement("Event");
		event.addAttribute("ID", "StockOut");

		// bill
		Element bill = event.addElement("Bill");
		bill.addAttribute("Name", argBill.getName());
		bill.addAttribute("BillID", argBill.getBillId());
		bill.addAttribute("CorpOrderID", argBill.getCorpOrderId());
		bill.addAttribute("ToCorpID", argBill.getToCorpId());
		bill.addAttribute("Actor", argBill.getActor());
		bill.addAttribute("ActDate", argBill.getActDate());
		bill.addAttribute("Comment", argBill.getComment());

		// datafield
		Element dataField = bill.addElement("DataField");
		List<BillData> billData = argBill.getData();
		// An empty data list still yields an empty DataField element.
		for (int i=0; i<billData.size(); i++) {
			BillData bData = billData.get(i);
			Element data = dataField.addElement("Data");
			data.addAttribute("Code", bData.getCode());
			data.addAttribute("CustomerID", bData.getCustomerID());
			data.addAttribute("CustomerIDType", bData.getCustomerIDType());
		}
		return document;
	}

	@Override
	public void saveOrUploadBill(OutWarehouseBill outBill, boolean isUpload){
		Bill bill = ModelWrapper.wrapJsonRetailBill(outBill);
		try {
			Document document = createDocument(bill);
			
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");			
			
			// For example, name A, order 12 and bill 7 give A_12_7.xml, so a repeated triple
			// overwrites the earlier file.
			String fileName = MessageFormat.format("{0}_{1}_{2}.xml", bill.getName(), bill.getCorpOrderId(), bill.getBillId());
			String file = new StringBuilder(LOCALBILL_PATH).append("/").append(fileName).toString();			
			XMLWriter writer = new XMLWriter(new FileOutputStream(file),format);
			try {
				writer.write(document);
			} finally {
				// Closing in finally flushes the XML, so the common service reads a complete file.
				writer.close();
			}
			
			// 向服务器端传送单据
			this.getCommonService().saveOrUploadBill(file, isUpload);
			
			log.info("向服务器端传送单据成功！");
		} catch (CraneException e) {
			log.error("向服务器端传送单据失败："+e.getMessage());
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			throw new CraneLocalException(e.getMessage());
		}
	}
	
}
