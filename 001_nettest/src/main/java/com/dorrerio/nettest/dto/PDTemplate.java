/*
 * Holds one template for Jackson to read from JSON; because unknown properties are ignored, extra
 * JSON fields are dropped rather than failing the read. A template carries an id, a page dump
 * string, two maps keyed by integer, a clickable list and two more lists of ClickInfo entries, a
 * base-template flag, a type and a frequency. Most fields are public and also have getter/setter
 * pairs, so callers can use either. The setters store the given collections by reference and do
 * not copy them.
 */
package com.dorrerio.nettest.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PDTemplate {

 /**
  * Stays 0 until setId or deserialization assigns it.
  */
 public int id = 0;
 public String pagedump;
 public HashMap<Integer, Object> node_hash;
 public HashMap<Integer, Object> unique_node_hash;
 public ArrayList<ClickInfo> clickable;
 /**
  * Private with isBaseTemplate/setBaseTemplate, so bean-style tools such as Jackson see it as the
  * property "baseTemplate".
  */
 private boolean isBaseTemplate;

 public ArrayList<ClickInfo> addedToBase;
 public ArrayList<ClickInfo> removedToBase;
 private String type;
 public int frequency;

 public int getFrequency() {
   return frequency;
 }

 public void setFrequency(int frequency) {
   this.frequency = frequency;
 }

 public String getType() {
   return type;
 }

 public void setType(String type) {
   this.type = type;
 }

 public int getId() {
   return id;
 }

 public boolean isBaseTemplate() {
   return isBaseTemplate;
 }

 public void setBaseTemplate(boolean isBaseTemplate) {
   this.isBaseTemplate = isBaseTemplate;
 }

 public void setId(int id) {
   this.id = id;
 }

 public String getPagedump() {
   return pagedump;
 }

 public void setPagedump(String pagedump) {
   this.pagedump = pagedump;
 }

 public HashMap<Integer, Object> getNode_hash() {
   return node_hash;
 }

 public void setNode_hash(HashMap<Integer, Object> node_hash) {
   this.node_hash = node_hash;
 }

 public HashMap<Integer, Object> getUnique_node_hash() {
   return unique_node_hash;
 }

 public void setUnique_node_hash(HashMap<Integer, Object> unique_node_hash) {
   this.unique_node_hash = unique_node_hash;
 }

 public ArrayList<ClickInfo> getClickable() {
   return clickable;
 }

 public void setClickable(ArrayList<ClickInfo> clickable) {
   this.clickable = clickable;
 }

 public ArrayList<ClickInfo> getAddedToBase() {
   return addedToBase;
 }

 public void setAddedToBase(ArrayList<ClickInfo> addedToBase) {
   this.addedToBase = addedToBase;
 }

 public ArrayList<ClickInfo> getRemovedToBase() {
   return removedToBase;
 }

 public void setRemovedToBase(ArrayList<ClickInfo> removedToBase) {
   this.removedToBase = removedToBase;
 }

}
