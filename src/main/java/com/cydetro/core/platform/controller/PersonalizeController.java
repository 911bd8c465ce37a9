/*
 * Replaces a user's chosen grid columns for one module widget. The rows stored for that user,
 * module, widget and widget type are deleted first. Then one row is inserted for each column code
 * taken from the comma-separated usercolumns, so the stored set always matches the latest request.
 */
package com.cydetro.core.platform.controller;

import com.cydetro.core.controller.BaseController;
import com.cydetro.core.model.Message;
import com.cydetro.core.platform.model.Personalize;
import com.cydetro.core.platform.service.PersonalizeService;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 设置用户偏好 
 * 
 */
@Controller
@RequestMapping("/personalize")
public class PersonalizeController extends BaseController{
    @Autowired
    private PersonalizeService personalizeService;

    /**
     * 添加显示列
     * 
     * @param personalize
     * @param usercolumns
     * @param model
     * @return
     */
	@ResponseBody
    @RequestMapping("/grid/update")
    public Message submit(Personalize personalize, String usercolumns, ModelMap model) {
        try {
            //0号位(唯一索引)和：最后一位：操作位，不需插入
        	personalizeService.deleteByUser(personalize.getUsername(), personalize.getModulecode(), personalize.getWidgetid(), personalize.getWidgettype());
        	// For "key,a,b,op", only a and b are inserted. With fewer than three entries nothing
        	// is inserted, and the delete alone clears the setting.
        	String[] usercolumnarray = usercolumns.split(",");
        	
        	for(int i = 0; i < usercolumnarray.length; i++){
        		if( (i!=0) && (i!=usercolumnarray.length-1)){
        			Personalize temp = new Personalize();
        			// Each row is a fresh copy of the bound user, module and widget fields, with
        			// the id reset to -1 and its own item code.
        			BeanUtils.copyProperties(personalize, temp);
        			temp.setId(-1L);
        			temp.setItemcode(usercolumnarray[i]);
        			personalizeService.insertOrUpdate(temp, true);
        		}
        	}
            return new Message();
        } catch (Exception e) {
            // Any failure, including a missing usercolumns, ends up here. Rows removed by the
            // earlier delete are not restored by this method.
            return new Message(false, "设置显示方案失败");
        }
    }
}
