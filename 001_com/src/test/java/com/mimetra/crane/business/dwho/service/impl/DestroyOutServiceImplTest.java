/*
 * Saves a destroy-out bill through the destroy-out service without uploading: two codes, type
 * OTHER, a reason, and both people with their IDs. It then checks the listed row's status and type
 * name and that the detail returns each destroy field as saved. Last, it checks that batch upload
 * moves the status code from "0" to "2".
 */
package com.mimetra.crane.business.dwho.service.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.mimetra.crane.StandInSupport;
import com.mimetra.crane.business.OutBills;
import com.mimetra.crane.business.common.service.CommonService;
import com.mimetra.crane.business.dwho.service.DestroyOutService;
import com.mimetra.crane.context.ServiceProvier;
import com.mimetra.crane.model.AbstractWarehouseBill;
import com.mimetra.crane.model.EnumBillName;
import com.mimetra.crane.model.EnumDestroyType;
import com.mimetra.crane.model.OutWarehouseBill;

public class DestroyOutServiceImplTest {

	@Test
	public void aSavedBillIsListedWithItsTypeAndBatchUploadMovesItOn() throws Exception {
		CommonService common = StandInSupport.certify();
		OutWarehouseBill bill = OutBills.newBill(EnumBillName.DESTORYWAREHOUSEOUT, "81000000000000000101",
				"82000000000000000102");
		// Both the type code and its display name are set: the list reports the name 其他, while the
		// detail returns the code, "4" for OTHER.
		bill.setDestoryType(EnumDestroyType.OTHER.toString());
		bill.setDestoryTypeNm(EnumDestroyType.OTHER.getName());
		bill.setDestoryCase("包装污损");
		bill.setDestructionExecutor("王力");
		bill.setDestrExecutorCID("110105194912310021");
		bill.setDestructionSupervisor("赵敏");
		bill.setDestrSupervisorCID("G12345678");
		((DestroyOutService) ServiceProvier.getService(DestroyOutService.SERVICE_NAME)).saveOrUploadBill(bill, false);

		OutWarehouseBill listed = OutBills.listed(common, EnumBillName.DESTORYWAREHOUSEOUT, bill.getBillNo());
		assertEquals("0", listed.getProcessStatus());
		assertEquals("其他", listed.getDestoryTypeNm());
		// the XML carried the destroy type, reason, executor, supervisor and their IDs
		OutWarehouseBill detail = common.queryOutBillDetail(listed);
		// The expected values follow the getters below in order: type, reason, executor, executor
		// ID, supervisor, supervisor ID.
		assertEquals(Arrays.asList("4", "包装污损", "王力", "110105194912310021", "赵敏", "G12345678"),
				Arrays.asList(detail.getDestoryType(), detail.getDestoryCase(), detail.getDestructionExecutor(),
						detail.getDestrExecutorCID(), detail.getDestructionSupervisor(), detail.getDestrSupervisorCID()));
		assertEquals(2, detail.getmCodeInfo().size());

		common.uploadBills(Arrays.<AbstractWarehouseBill> asList(listed));
		// Here the status code is compared, not its name.
		assertEquals("2", OutBills.listed(common, EnumBillName.DESTORYWAREHOUSEOUT, bill.getBillNo())
				.getProcessStatus());
	}
}
