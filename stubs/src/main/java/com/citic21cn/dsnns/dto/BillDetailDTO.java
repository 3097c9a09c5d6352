/*
 * Stand-in written from the client's callers (not the real outside library): a plain JavaBean with
 * the members the client uses, (un)marshalled by JAXB over the RESTEasy jettison JSON provider.
 */
package com.citic21cn.dsnns.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "billDetailDTO")
@XmlAccessorType(XmlAccessType.FIELD)
public class BillDetailDTO {
	private List<DrugBaseInfoDTO> drugInfoDTOList;
	private InWarehouseBillDTO inWareHouseBillDTO;
	private OutWarehouseBillDTO outWareHouseBillDTO;

	public BillDetailDTO() {
	}

	public List<DrugBaseInfoDTO> getDrugInfoDTOList() {
		return drugInfoDTOList;
	}

	public void setDrugInfoDTOList(List<DrugBaseInfoDTO> drugInfoDTOList) {
		this.drugInfoDTOList = drugInfoDTOList;
	}

	public InWarehouseBillDTO getInWareHouseBillDTO() {
		return inWareHouseBillDTO;
	}

	public void setInWareHouseBillDTO(InWarehouseBillDTO inWareHouseBillDTO) {
		this.inWareHouseBillDTO = inWareHouseBillDTO;
	}

	public OutWarehouseBillDTO getOutWareHouseBillDTO() {
		return outWareHouseBillDTO;
	}

	public void setOutWareHouseBillDTO(OutWarehouseBillDTO outWareHouseBillDTO) {
		this.outWareHouseBillDTO = outWareHouseBillDTO;
	}
}
