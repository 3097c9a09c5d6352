/*
 * Writes a wholesale stock-out bill to a local XML file and passes the file path to the common
 * service, which saves or uploads it according to the flag. saveOrUploadBill wraps the bill with
 * ModelWrapper, builds the tree in createDocument, and writes and closes the file under
 * LOCALBILL_PATH. Only then does it call the common service, which is fetched by name from
 * ServiceProvier on each use. The flow matches the vaccine service; only the XML content differs.
 */
package com.mimetra.crane.business.wwho.service.impl;

import com.mimetra.crane.business.XMLDictionary;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.wwho.service.WholesaleOutService;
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
 * 批发出库服务实现
 * 
 */
public class WholesaleOutServiceImpl implements
		WholesaleOutService, XMLDictionary {

	private static final Log log = LogFactory
			.getLog(WholesaleOutServiceImpl.class);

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
	private Document createDocument(Bill argBill) {
		// The Bill element carries the receiving company ID and a comment. Each Data element holds
		// only a code, one per BillData entry, and an empty list leaves DataField empty.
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
		bill.addAttribute("ToCorpID", argBill.getToCorpId());
		bill.addAttribute("Actor", argBill.getActor());
		bill.addAttribute("ActDate", argBill.getActDate());
		bill.addAttribute("Comment", argBill.getComment());
		Element dataField = bill.addElement("DataField");

		List<BillData> billData = argBill.getData();
		for (int i = 0; i < billData.size(); i++) {
			BillData bData = billData.get(i);
			Element data = dataField.addElement("Data");
			data.addAttribute("Code", bData.getCode());
		}

		return document;
	}

	@SuppressWarnings("static-access")
	@Override
	public void saveOrUploadBill(OutWarehouseBill outBill, boolean isUpload) {
		Bill bill = ModelWrapper.wrapJsonWholesaleBill(outBill);
		try {
			Document document = createDocument(bill);
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			// A bill named A with order B and ID C becomes A_B_C.xml, so bills sharing those three
			// values write over one another's file.
			String fileName = MessageFormat.format("{0}_{1}_{2}.xml",
					bill.getName(), bill.getCorpOrderId(), bill.getBillId());
			String file = LOCALBILL_PATH + "/" + fileName;
			FileOutputStream out = new FileOutputStream(file);
			// The stream is closed in finally even if writing fails, and the path is handed on
			// only after the file is complete.
			try {
				XMLWriter writer = new XMLWriter(out,
						format);
				writer.write(document);
				writer.close();
			} finally {
				out.close();
			}
			//保存或者发送单据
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

}
