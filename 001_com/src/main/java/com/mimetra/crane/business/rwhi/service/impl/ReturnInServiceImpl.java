/*
 * Turns a return-in warehouse bill into an XML file in the local bill folder and hands that file's
 * path to the common service to save or upload. saveOrUploadBill first converts the
 * InWarehouseBill to a JSON bill. createDocument then maps the header fields onto attributes of
 * Document/Event/Bill and each BillData row onto one Data element under DataField. The file is
 * fully written and closed before the common service sees its path. Failures from the common
 * service pass through unchanged, while any other exception is logged and rethrown as
 * CraneLocalException carrying only the message.
 */
package com.mimetra.crane.business.rwhi.service.impl;

import com.mimetra.crane.business.XMLDictionary;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.rwhi.service.ReturnInService;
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

public class ReturnInServiceImpl implements ReturnInService, XMLDictionary {
  private static final Log log = LogFactory.getLog(ReturnInServiceImpl.class);

  /**
   * No field caches the service; each call asks ServiceProvier again.
   */
  private CommonService getCommonService() {
    return (CommonService) ServiceProvier.getService("business.commonService");
  }

  /**
   * 根据出入库单数据创建本地入库单据XML文档
   * 
   * @param argBill
   * @return
   */
  private Document createDocument(com.mimetra.crane.model.json.Bill argBill) {
    // 根节点：Document
    Document document = DocumentHelper.createDocument();
    Element root = document.addElement("Document");
    // These root attributes are fixed; only SN and License vary with the bill.
    root.addAttribute("xmlns:xsi", "http://www1.drugadmin.com");
    root.addAttribute("Version", "3.0");
    // Document/SN
    root.addAttribute("SN", argBill.getSn());
    // Document/License
    root.addAttribute("License", argBill.getLicense());

    // Document/Event
    Element event = root.addElement("Event");
    // Document/Event/@ID
    event.addAttribute("ID", "StockIn");

    // Document/Event/Bill
    Element bill = event.addElement("Bill");
    // Document/Event/Bill/@Name
    bill.addAttribute("Name", argBill.getName());
    // Document/Event/Bill/@BillID
    bill.addAttribute("BillID", argBill.getBillId());
    // Document/Event/Bill/@CorpOrderID
    bill.addAttribute("CorpOrderID", argBill.getCorpOrderId());
    // Document/Event/Bill/@OutBillNo
    bill.addAttribute("OutBillNo", argBill.getOutBillNo());
    // Document/Event/Bill/@Actor
    bill.addAttribute("Actor", argBill.getActor());
    // Document/Event/Bill/@ReturnType
    bill.addAttribute("ReturnType", argBill.getReturnType());
    // Document/Event/Bill/@ReturnCase
    bill.addAttribute("ReturnCase", argBill.getReturnCase());
    // Document/Event/Bill/@Comment
    bill.addAttribute("Comment", argBill.getComment());
    // Document/Event/Bill/@FromCorpID
    bill.addAttribute("FromCorpID", argBill.getFromCorpId());
    // Document/Event/Bill/@ActDate
    bill.addAttribute("ActDate", argBill.getActDate());

    // Document/Event/Bill/DataField
    Element dataField = bill.addElement("DataField");
    // Document/Event/Bill/DataField/Data
    List<BillData> billData = argBill.getData();
    // Adds one Data element per row, in list order; an empty list yields an empty DataField
    // element.
    for (int i = 0; i < billData.size(); i++) {
      BillData bData = billData.get(i);
      // Document/Event/Bill/DataField/Data
      Element data = dataField.addElement("Data");
      // Document/Event/Bill/DataField/Data/@Code
      data.addAttribute("Code", bData.getCode());
      // Document/Event/Bill/DataField/Data/@UpperCorpOrderID
      data.addAttribute("UpperCorpOrderID", bData.getUpperCorpOrderID());
      // Document/Event/Bill/DataField/Data/@CustomerID
      data.addAttribute("CustomerID", bData.getCustomerID());
      // Document/Event/Bill/DataField/Data/@CustomerIDType
      data.addAttribute("CustomerIDType", bData.getCustomerIDType());
    }

    return document;
  }

  /**
   * 保存退货入库单或上传
   * 
   * @param inBill
   * @param isUpload
   */
  @Override
  public void saveOrUploadBill(InWarehouseBill inBill, boolean isUpload) {
    Bill bill = ModelWrapper.wrapJsonReturnBill(inBill);
    try {
      // 创建XML文档对象Document
      Document document = createDocument(bill);
      // 定义xml格式
      OutputFormat format = OutputFormat.createPrettyPrint();
      // 设置xml文档编码
      format.setEncoding("UTF-8");
      // 生成xml文件存放路径
      String fileName = MessageFormat.format("{0}_{1}_{2}.xml", bill.getName(), bill
          .getCorpOrderId(), bill.getBillId());
      // Example: name X, corp order C1 and bill id B2 give X_C1_B2.xml under LOCALBILL_PATH, a
      // constant inherited from XMLDictionary; saving the same bill again overwrites that file.
      String file = new StringBuilder(LOCALBILL_PATH).append("/").append(fileName).toString();
      // 将文档写入XML文件
      FileOutputStream out = new FileOutputStream(file);
      try {
        XMLWriter writer = new XMLWriter(out, format);
        writer.write(document);
        // Closing the writer flushes its buffered output; the finally block still closes the
        // stream if writing throws.
        writer.close();
      } finally {
        out.close();
      }
      // This call runs only after the file is complete on disk, because the common service
      // receives the path, not the document.
      getCommonService().saveOrUploadBill(file, isUpload);
      log.info("向服务器端传送单据成功！");
    } catch (CraneException e) {
      log.error(new StringBuilder("向服务器端传送单据失败：").append(e.getMessage()).toString());
      // The method has no throws clause, so CraneException and CraneLocalException are unchecked;
      // the service's own exception is rethrown unchanged.
      throw e;
    } catch (Exception e) {
      log.error("本地应用程序异常！", e);
      // Only the message reaches the caller; the full stack trace is kept in the log.
      throw new CraneLocalException(e.getMessage());
    }
  }

}
