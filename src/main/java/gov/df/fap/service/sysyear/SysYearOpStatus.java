/*
 * Service-layer wrapper over the SysYearOpStatusBO bean for a business-year operation status:
 * reads pass straight through, while saves are range-checked first and then confirmed by reading
 * the value back.
 */
package gov.df.fap.service.sysyear;

import gov.df.fap.api.sysyear.ISysYearOpStatus;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 保存业务年度当前操作的状态信息
 * 
 */
@Service("SysYearOpStatus")
public class SysYearOpStatus implements ISysYearOpStatus {
	@Autowired
	@Qualifier("SysYearOpStatusBO")
	ISysYearOpStatus sysYearOpStatusBO;

	@Override
	public int getSysYearOpStatusByOpId(int op_id) throws Exception {
		int op_status = -1;
		op_status = sysYearOpStatusBO.getSysYearOpStatusByOpId(op_id);
		return op_status;
	}

	@Override
	public boolean saveSysYearOpStatusByOpId(int op_status, int op_id)
			throws Exception {
		boolean flag = false;
		if (op_status >= 0 && op_status <= 1) {// 状态值只允许为0或1
			flag = sysYearOpStatusBO.saveSysYearOpStatusByOpId(op_status, op_id);
			if (flag) {
				// The read-back goes through this class, so a save counts only if the stored value
				// now matches; e.g. an update that succeeds but whose lookup yields -1 is reported
				// as false.
				if (this.getSysYearOpStatusByOpId(op_id) == op_status) {
					return true;
				} else {
					return false;
				}
			} else {
				return flag;
			}
		} else {
			return false;
		}
	}

}
