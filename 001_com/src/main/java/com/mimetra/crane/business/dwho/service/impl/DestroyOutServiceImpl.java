/*
 * Turns an OutWarehouseBill into a Bill model and renders it as an XML tree: a root element, one
 * StockOut event, one Bill element with its attributes, and one Data element per bill item.
 * saveOrUploadBill writes that tree as pretty-printed UTF-8 to a file under LOCALBILL_PATH. It
 * then passes the file path to the common service, which saves it and uploads it if asked.
 * Failures are logged and rethrown; anything that is not a CraneException is wrapped as a
 * CraneLocalException.
 */
package com.mimetra.crane.business.dwho.service.impl;

import com.mimetra.crane.business.XMLDictionary;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.dwho.service.DestroyOutService;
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

public class DestroyOutServiceImpl implements DestroyOutService, XMLDictionary {
	private static final Log log = LogFactory.getLog(DestroyOutServiceImpl.class);

	/**
	 * Looked up by name on every call, so whatever instance is registered at call time is used.
	 */
	private CommonService getCommonService() {
		return (CommonService) ServiceProvier.getService("business.commonService");
	}
	
	/**
	 * Builds the tree in memory only; every attribute value is copied straight from the converted
	 * bill.
	 */
	private Document createDocument(Bill argBill) {
		// 1. 创建document对象
		Document document = DocumentHelper.createDocument();

		// 2. 创建根节点
		Element root = document.addElement("Document");
		root.addAttribute("xmlns:xsi", "http://www1.drugadmin.com");
		root.addAttribute("Version", "3.0");
		root.addAttribute("SN", argBill.getSn());
		root.addAttribute("License", argBill.getLicense());

		// 3. 创建元素
		Element event = root.addElement("Event");
		event.addAttribute("ID", "StockOut");
		Element bill = event.addElement("Bill");

		// 生成活动标签
		bill.addAttribute("Name", argBill.getName());
		bill.addAttribute("BillID", argBill.getBillId());
		bill.addAttribute("CorpOrderID", argBill.getCorpOrderId());
		bill.addAttribute("DestoryType", argBill.getDestoryType());
		bill.addAttribute("DestoryCase", argBill.getDestoryCase());
		bill.addAttribute("DestructionExecutor", argBill.getDestructionExecutor());
		bill.addAttribute("DestrExecutorCID", argBill.getDestrExecutorCID());
		bill.addAttribute("DestructionSupervisor", argBill.getDestructionSupervisor());
		bill.addAttribute("DestrSupervisorCID", argBill.getDestrSupervisorCID());
		bill.addAttribute("Comment", argBill.getComment());
		bill.addAttribute("Actor", argBill.getActor());
		bill.addAttribute("ActDate", argBill.getActDate());

		// 生成datafield标签
		Element dataField = bill.addElement("DataField");
		// getData must not return null, or the loop throws and saveOrUploadBill reports it as a
		// local exception; an empty list yields an empty DataField element.
		List<BillData> billData = argBill.getData();
		for (int i = 0; i < billData.size(); i++) {
			BillData bData = billData.get(i);
			Element data = dataField.addElement("Data");
			data.addAttribute("Code", bData.getCode());
		}
		return document;
	}
	
	@Override
	public void saveOrUploadBill(OutWarehouseBill outBill, boolean isUpload)
			throws CraneException {
		//1：单据转换
		Bill bill = ModelWrapper.warpJsonDestoryBill(outBill);

		//2:封装为xml文
		try {
			Document document = createDocument(bill);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			
			// The bill's type, number and ID are joined by underscores, e.g. type "DX", number
			// "0001", ID "abc" gives "DX_0001_abc.xml".
			String fileName = MessageFormat.format("{0}_{1}_{2}.xml",outBill.getBillType(),outBill.getBillNo(),outBill.getBillID());
			String file = LOCALBILL_PATH + "/" + fileName;
			XMLWriter writer = new XMLWriter(new FileOutputStream(file), format);
			// The finally block closes the stream even when writing fails, so the file handle is
			// released before the exception reaches the outer catch.
			try {
				writer.write(document);
			} finally {
				writer.close();
			}
			//3：发送服务器，并保存本地。
			this.getCommonService().saveOrUploadBill(file, isUpload);
			log.info("向服务器端传送单据成功！");
		} catch(CraneException e) {
			log.error("向服务器端传送单据失败："+e.getMessage());
			throw e;
		} catch (Exception e) {
			log.error("本地应用程序异常！", e);
			// Only the message is carried over, so the original stack trace survives only in the
			// log entry above.
			throw new CraneLocalException(e.getMessage());
		}
	}	
}
