/*
 * Handles saved query plans ("schemas") under /common: listing plan details and plan names, paging
 * a model's display fields, saving a plan, and running a plan as dynamic SQL. Plans are always
 * read and written under one fixed user id. The result handler accepts a select statement together
 * with a list of where rows. It checks the comparison and link words against fixed lists, turns
 * each condition value into an indexed #{values[n]} placeholder through bind, and passes the SQL
 * text and the value list to SchemaMapper.
 */
package com.cydetro.core.platform.controller;

import com.cydetro.core.controller.BaseController;
import com.cydetro.core.model.Message;
import com.cydetro.core.model.Pagination;
import com.cydetro.core.model.QueryParams;
import com.cydetro.core.platform.model.QueryPlan;
import com.cydetro.core.platform.service.SchemaService;
import com.cydetro.core.platform.service.mapper.SchemaMapper;
import com.cydetro.core.util.ReflectUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 显示方案设置
 */
@Controller
@RequestMapping("/common")
public class SchemaController extends BaseController{
    
    @Autowired
    private ReflectUtils reflectUtils;
    
    @Autowired
    private SchemaService schemaService;
    
    /**
     * Used only by result, to run the assembled SQL.
     */
    @Autowired
    private SchemaMapper schemaMapper;

    /** 查询条件可用的比较符与连接符 */
    private static final List<String> COMPARE_FLAGS = Arrays.asList("=", "<>", "!=", ">", ">=", "<", "<=", "like", "in");
    /**
     * Both lists are checked against the lower-cased input in result.
     */
    private static final List<String> LINK_CONDITIONS = Arrays.asList("and", "or");

    
    @ResponseBody
    @RequestMapping("/schema/detail/query/{moduleCode}")
    public Message queryDesignedSchema(@PathVariable String moduleCode, QueryPlan plan,ModelMap model) {
        try {
            QueryParams<QueryPlan> params = new QueryParams<QueryPlan>(plan);
            // Every plan lookup is fixed to one hard-coded user id, the same one saveData writes.
            params.eq("userId" ,false , "Archimedes");
            params.eq("moduleCode",false , moduleCode);
            // These calls pass no explicit value, unlike the two above.
            params.eq("modelClass", false);
            params.eq("widgetId", false);
            params.eq("planName", false);
            return buildGridData(schemaService.query(params));
        } catch (Exception e) {
            return new Message(false ,"操作失败");
        }
    }
    
    /**
     * 分页查询模型字段
     * 
     * @param plan
     * @return
     * 
     */
    @ResponseBody
    @RequestMapping("/schema/fields/query")
    public Message queryModelFields(QueryPlan plan,ModelMap model,int page,int rows) {
        try {
            List<Map<String, Object>> result  = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> allFieldsList = reflectUtils.listDisplayAnnoFields(plan.getModelClass());
            // Example with 25 fields and rows=10: page 2 gives 10..20, and page 3 gives 20..30,
            // clamped to 20..25. Page 4 gives 30..25, so start is clamped to 25 and the page is
            // empty. Page 0 gives -10..0, clamped to 0..0, which is also empty. The clamping keeps
            // subList from throwing.
            int pageStart = (page - 1) * rows;
            int pageEnd = page * rows;
            pageStart = (pageStart < 0) ? 0 : pageStart;
            pageEnd = (pageEnd > allFieldsList.size()) ? allFieldsList.size() : pageEnd;
            pageStart = (pageStart > pageEnd) ? pageEnd : pageStart;
            List<Map<String, Object>> pagedFieldsList = allFieldsList.subList(pageStart, pageEnd);
            
            for(Map<String, Object> item : pagedFieldsList){
                Map<String, Object> temp = new HashMap<String, Object>();
                // Each field is reshaped to an id/text pair: id is the property name and text is
                // the display name.
                temp.put("id", item.get("fieldName"));
                temp.put("text", item.get("name"));
                result.add(temp);
            }
            
            Message msg = buildGridData(result);
            // The total is the full field count, not the page size, so the grid can work out how
            // many pages there are.
            msg.setTotal(allFieldsList.size());
            return msg;
        } catch (Exception e) {
            return new Message(false ,"操作失败");
        }
    }
    
    /**
     * 显示方案列表
     * 
     * @param model
     * @return
     */
    @ResponseBody
    @RequestMapping("/schema/main/query/{moduleCode}")
    public Message schemaDetails(@PathVariable String moduleCode,QueryPlan plan,ModelMap model){
        try {
            QueryParams<QueryPlan> params = new QueryParams<QueryPlan>(plan,true);
            params.eq("userId" ,false , "Archimedes");
            params.eq("moduleCode",false , moduleCode);
            params.eq("modelClass", false);
            params.eq("widgetId", false);
            // Grouping on planName and widgetId lists each plan once per widget, ordered by name
            // descending.
            params.setSelections("planName,widgetId");
            params.setGroupBy("planName,widgetId");
            params.addOrder("planName", "desc");

            return buildGridData(schemaService.query(params));
        } catch (Exception e) {
            return new Message(false ,"操作失败");
        }
    }

    /**
     * 保存方案到数据库
     * 
     * @param plan
     * @param model
     * @return
     */
    @ResponseBody
    @RequestMapping("/schema/save")
    public Message saveData(QueryPlan plan,ModelMap model){
        try {
            // The user id is overwritten before saving, so any value the client sent is ignored.
            plan.setUserId("Archimedes");
            schemaService.insertOrUpdate(plan);
            return new Message();
        } catch (Exception e) {
            return new Message(false, "操作失败！");
        }
       
    }
    
    /**
     * 执行查询动作
     * 
     * @param plan
     * @param model
     * @param page
     * @return
     * 
     */
    @ResponseBody
    @RequestMapping("/schema/query/result")
    public Message result(QueryPlan plan,ModelMap model,Pagination<Map<String, String>> page){
        try {
            List<Map<String, String>> result=null;
            
            List<Map<String, String>> wheres = plan.getWheres();
            // 条件值作为参数 #{values[n]} 绑定，比较符与连接符只取固定的几种，select 语句只能是一条查询
            List<String> values = new ArrayList<String>();
            // (?is) makes the match case-insensitive and lets it span lines. The text must start
            // with "select" followed by whitespace and contain no semicolon at all. " SELECT a
            // FROM t" passes; "select a from t; select b from t" fails.
            if(!plan.getSelects().matches("(?is)\\s*select\\s[^;]*")){
                return new Message(false ,"查询失败！");
            }
            StringBuffer sql= new StringBuffer();
            for(int i= 0; i < wheres.size();i++){
                // Row i-1's linkConditon joins row i-1 to row i, so the last row's link is never
                // read. A missing compareFlag or link makes toLowerCase throw, and the catch
                // answers with a failure. The check is case-insensitive, but the branches below
                // test exactly "like" and "in", so "LIKE" is handled by the plain branch.
                if(!COMPARE_FLAGS.contains(wheres.get(i).get("compareFlag").toLowerCase())
                        || (i > 0 && !LINK_CONDITIONS.contains(wheres.get(i - 1).get("linkConditon").toLowerCase()))){
                    return new Message(false ,"查询失败！");
                }
                if(i > 0){
                    sql.append(" ").append(wheres.get(i - 1).get("linkConditon"));
                }
                sql.append(" ").append(wheres.get(i).get("fieldName")).append(" ");
                // The field type is looked up as a bean property of the class named by getModels.
                // If the name is not a property, the descriptor is null and the call throws, so
                // the query fails.
                String fieldType = BeanUtils.getPropertyDescriptor(Class.forName(plan.getModels()), wheres.get(i).get("fieldName")).getPropertyType().getSimpleName();
                if("String".equals(fieldType)){
                    if("like".equals(wheres.get(i).get("compareFlag"))){
                        // The value is wrapped in %, so "ab" is bound as "%ab%" and matches
                        // anywhere in the column.
                        sql.append(wheres.get(i).get("compareFlag") + " " + bind(values, "%" + wheres.get(i).get("fieldValue") + "%") + " ");
                    }else if("in".equals(wheres.get(i).get("compareFlag"))){
                        // For "a,b" this produces "in (#{values[0]} ,#{values[1]} )". String parts
                        // are not trimmed, so "a, b" binds " b".
                        String[]  valueArry =  wheres.get(i).get("fieldValue").split(",");
                        String inValues = "";
                        for(String v:  valueArry){
                            inValues += ("," + bind(values, v) + " ");
                        }
                        inValues = inValues.substring(1);
                        sql.append(wheres.get(i).get("compareFlag") + " (" + inValues + ")");
                    }
                    else{
                        sql.append(wheres.get(i).get("compareFlag") + " " + bind(values, wheres.get(i).get("fieldValue")) + " ");
                    }
                }else{
                    if("in".equals(wheres.get(i).get("compareFlag"))){
                        String inValues = "";
                        // Unlike the string branch, non-string parts are trimmed, so "1, 2" binds
                        // "1" and "2".
                        for(String v: wheres.get(i).get("fieldValue").split(",")){
                            inValues += ("," + bind(values, v.trim()));
                        }
                        sql.append(wheres.get(i).get("compareFlag") + " (" + inValues.substring(1) + ") ");
                    }else{
                        sql.append(wheres.get(i).get("compareFlag") + " " + bind(values, wheres.get(i).get("fieldValue")) + " ");
                    }
                    
                }
            }
            
            // "where" is added only when there is at least one condition. The built text starts
            // with a space, so one condition gives "... where name = #{values[0]} ".
            if(sql.length() != 0){
                result = schemaMapper.querySchemaDynamicSql(plan.getSelects() + " where" + sql.toString(), values);
            }else{
                result = schemaMapper.querySchemaDynamicSql(plan.getSelects(), values);
            }
            return buildGridData(result);
        } catch (Exception ee) {
            return new Message(false ,"查询失败！");
        }
    }

    /**
     * 将条件值加入参数列表，返回其在sql中的占位符
     */
    private String bind(List<String> values, String value){
        // The placeholder index is the position the value has just taken. The first call yields
        // #{values[0]}, so placeholders and values stay aligned in the order the conditions are
        // built.
        values.add(value);
        return "#{values[" + (values.size() - 1) + "]}";
    }
    
}
