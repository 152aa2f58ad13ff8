/*
 * Reads the operator configuration XML from the classpath once, when the singleton is created, and
 * keeps a map from each operator element's container_no attribute to its class attribute.
 * getOperator looks a class name up by container number. getOperatorContainerNo goes the other
 * way: it scans the map's values and parses the matching key as an int.
 */
package com.cyveno.sysmanage.security.config;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.sysmanage.security.productdef.EnumConfigFile;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OperatorConfig {

	private static final Log LOG = LogConfig.getLog(OperatorConfig.class);

	private static final EnumConfigFile OPERATOR_CONFIG_FILE = EnumConfigFile.OPERATOR_CONFIG_FILE;

	public static final String INTERFACE = "com.cyveno.sysmanage.security.orgmodel.Operator";

	/**
	 * This field must stay declared above instance, because static fields initialise in order and
	 * the constructor fills this map. Keys and values are attribute strings. A container_no that
	 * appears twice keeps the class read last.
	 */
	private static HashMap operators = new HashMap();

	private static OperatorConfig instance = new OperatorConfig();

	public static OperatorConfig getInstance() {
		return instance;
	}

	/**
	 * 私有构造函数
	 */
	private OperatorConfig() {
		init();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		// Every exception inside this block is logged and swallowed, so a read or parse failure
		// leaves the map with whatever entries were added before it, possibly none.
		InputStream in = null;
		try {
			in = OperatorConfig.class
					.getResourceAsStream(OPERATOR_CONFIG_FILE.fileNameWithPath());
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = null;
			try {
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException ex) {
				LOG.error(ex.getMessage());
			}
			Document doc = null;
			try {
				doc = builder.parse(in);
			} catch (Exception ex) {
				LOG.error(ex.getMessage());
			}
			Element root = doc.getDocumentElement();
			// getElementsByTagName matches operator elements at any depth under the root, in
			// document order. A missing attribute comes back as an empty string, not null.
			NodeList nodeList = root.getElementsByTagName("operator");
			if (nodeList != null) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Element item = (Element) nodeList.item(i);
					String containerNo = item.getAttribute("container_no");
					String operatorClassName = item.getAttribute("class");
					LOG.debug("containerNo:" + containerNo + "---------"
							+ "class:" + operatorClassName);
					this.operators.put(containerNo, operatorClassName);
				}
			}
		} catch (Exception e) {
			LOG.error(e.getMessage());
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public HashMap getOperators() throws FLException {
		// Returns the shared map itself, so changes made through it affect every later lookup.
		return this.operators;
	}

	/**
	 * <p>
	 * Description: 根据container_no获得操作员实现类名
	 * </p>
	 * 
	 * @param container_no
	 * @return
	 * @throws FLException
	 */
	public String getOperator(String container_no) throws FLException {
		// Returns null when the number has no entry. The key is the attribute string, for example
		// "3", not an int.
		return (String) this.operators.get(container_no);
	}

	/**
	 * 根据参数operator_class_name，返回它在操作员配置文件中的container_no。
	 * @param op_operator_class_name
	 * @return
	 * @throws FLException
	 */
	@SuppressWarnings("unchecked")
	public int getOperatorContainerNo(String op_operator_class_name)
			throws FLException {
		if (op_operator_class_name == null
				|| op_operator_class_name.length() == 0) {
			throw new SysException("操作员实现类名没有正确传入");
		}
		
		if (this.operators != null && !this.operators.isEmpty()) {
			// Linear scan of every entry. For example, with {"1"→A, "2"→B}, asking for A returns
			// 1. If two numbers map to the same class, which one is returned depends on HashMap
			// iteration order. A matching key that is not numeric throws NumberFormatException.
			Iterator iter = this.operators.keySet().iterator();
			while (iter.hasNext()) {
				Object key_obj = iter.next();
				String temp_key = key_obj.toString();
				String temp_value = (String) this.operators.get(temp_key);
				if (op_operator_class_name.equals(temp_value)) {
					return Integer.parseInt(temp_key);
				}
			}
		}
		throw new SysException("无效的操作员实现类名");
	}

}
