/*
 * Exposes two GET endpoints under /getuserdata that log their query parameters and pass them
 * unchanged to GetUserDataService. Each endpoint returns the object the service builds. The first
 * lists catalog rows filtered by an optional id, parent or type; the second looks up one item and
 * its parent by a required id.
 */
package com.obratix.bi.getuserlist.controllers;

import com.obratix.bi.getuserlist.service.GetUserDataService;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Validated
@RestController
@RequestMapping("/getuserdata")
public class GetUserDataController {
    private static final String JAVA_NAME = "GetUserDataController";
    private static final Logger LOGGER = LoggerFactory.getLogger(GetUserDataController.class);

    @Autowired
    GetUserDataService service;

    /**
     * Every parameter is optional, and CategoryListSQL chooses the filter: a non-empty id wins
     * over parent and type, so ?parent=d-27 filters by parent alone.
     */
    @GetMapping("/catrgoerylist")
    public Object categoryList(@RequestParam(value = "id", required = false) String id,
                                @RequestParam(value = "parent", required = false) String parentId,
                                @RequestParam(value = "type", required = false)  String type) throws Exception{


        LOGGER.info("id : " + id + " parentId : "  + parentId + " type :" + type);
        return service.categoryList(id, parentId, type);

    }

    @GetMapping("/getparent")
    public Object getparent(@RequestParam("id") @NotNull @NotEmpty String id) throws Exception{

        LOGGER.info("id : " + id);
        return service.getparentData(id);
    }
}
