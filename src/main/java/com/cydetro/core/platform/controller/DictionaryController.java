/*
 * Serves dictionary entries under /dict: an index page, a filtered and paged grid list, loading by
 * id, saving, batch deletion, and a lookup of one catalog's entries from a cache. Every data
 * handler answers as JSON through @ResponseBody. Exceptions are turned into a failed Message
 * rather than an error response.
 */
package com.cydetro.core.platform.controller;

import com.cydetro.core.cache.CacheService;
import com.cydetro.core.controller.BaseController;
import com.cydetro.core.model.Message;
import com.cydetro.core.model.Pagination;
import com.cydetro.core.model.QueryParams;
import com.cydetro.core.platform.model.Dictionary;
import com.cydetro.core.platform.service.DictionaryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/dict")
public class DictionaryController extends BaseController{
    final static String modulCode = "dict";
    @Autowired
    private DictionaryService dictionaryService;
    
    @Autowired
    private CacheService cacheService;

    /**
     * 初始化页面 
     * 
     * @param dict
     * @param model
     */
    @RequestMapping("/index")
    public String init(Dictionary dict, ModelMap model) {
        // The view reads this code as sys_modulecode to know which module it belongs to.
        model.addAttribute("sys_modulecode", modulCode);
        return "platform/dict";
    }
    
    /**
     * 查询信息
     * 
     * @param page
     * @param model
     */
    @ResponseBody
    @RequestMapping("/list")
    public Message list(Dictionary dict, Pagination<Dictionary> page, ModelMap model) {
        // The filter is built from the request fields bound into dict. The property names passed
        // to like must match Dictionary properties exactly as spelled.
        QueryParams<Dictionary> params = new QueryParams<Dictionary>(dict);
        params.like("catalogcode", true);
        params.like("catalogname", true);
        params.like("dictvalue", true);
        try {
            // The service result goes through buildGridData from BaseController. Any failure
            // becomes a plain failure message, so the client never sees the exception.
            return buildGridData(dictionaryService.query(params, page));
        } catch (Exception e) {
            return new Message(false, "操作错误！");
        }
    }
    
    /**
     * 根据ID加载对象信息
     * 
     * @param id
     * @param model
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    public Dictionary load(@PathVariable long id, ModelMap model) {
        Dictionary dict = dictionaryService.findOne(id);
        // An unknown id returns an empty Dictionary instead of null, so the client always receives
        // an object.
        dict = (null == dict) ? new Dictionary() : dict;
        return dict;
    }
    
    /**
     * 提交表单
     * 
     * @param dict
     * @param model
     * @return
     */
    @ResponseBody
    @RequestMapping(method = RequestMethod.POST)
    public Message submit(Dictionary dict, ModelMap model) {
        Message message = new Message();
        try {
            // Only the catch path sets success to false; the success reply relies on whatever
            // Message starts with.
            dictionaryService.insertOrUpdate(dict);
            message.setTotal(1L);
            message.setMsg("操作成功！");
        } catch (Exception e) {
            message.setSuccess(false);
            message.setTotal(0L);
            message.setMsg("操作失败！");
        }
        return message;
    }
    
    /**
     * 删除 
     *  
     * @param ids
     * @param model
     * @return
     */
    @ResponseBody
    @RequestMapping(value="/{ids}/" , method = RequestMethod.DELETE)
    public Message delete(@PathVariable String ids,Message message, ModelMap model) {
        try {
            // ids is a comma-separated list; for "3,7", id 3 and then id 7 are deleted. With
            // "3,x", id 3 is passed to delete before parseLong throws, and the reply still reports
            // failure.
            String[] idarray = ids.split(",");
            for(String id:idarray){
                dictionaryService.delete(Long.parseLong(id));
            }
            message.setTotal(1L);
            message.setMsg("操作成功！");
        } catch (Exception e) {
            message.setSuccess( false);
            message.setTotal(0L);
            message.setMsg("操作失败！");
        }
        return message;
    }
    
    /**
     * 根据字典目录编码获得键值列表
     * 
     * @param dictionary
     * @param model
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/convert/",method = RequestMethod.POST)
    public Message convert(Dictionary dictionary, ModelMap model) {
        try {
            // The cache key is "DICT-CC" followed by the catalog code, so code "SEX" looks up
            // "DICT-CCSEX". A missing code gives "DICT-CCnull".
            return buildGridData(cacheService.getCache("DictCache").list(dictionary, "DICT-CC" + dictionary.getCatalogcode()));
        } catch (Exception e) {
            return new Message(false, "操作错误！");
        }
    }


}
