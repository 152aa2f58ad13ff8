/*
 * Reads and writes the registrations in TAB_OPERATOR_CONTAINER. Each registration names an
 * operator table and its column names for id, name, parent, domain and dates, plus a limit
 * condition and an auth-pass direction. Readers join each row to TABF_OPERATOR_TYPE and copy it
 * into an OperatorContainer. Insert and update check the name, table and columns before writing,
 * and delete first checks six reference tables. Every method works on the caller's Connection:
 * none opens, commits or closes it, and each frees only the statements and result sets it created,
 * through DBUtil.
 */
package com.cyveno.sysmanage.security.spi.impl.dao.impl.mysql;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;
import com.cyveno.sysmanage.security.om.EnumAuthPassDirection;
import com.cyveno.sysmanage.security.om.OperatorContainer;
import com.cyveno.sysmanage.security.om.OperatorType;
import com.cyveno.sysmanage.security.spi.impl.dao.OperatorContainerDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The three readers map rows the same way: they uppercase the table name and collapse doubled
 * quotes in the limit condition. Changing the stored form in insert or update means changing all
 * three readers.
 */
public class OperatorContainerDAOImpl implements OperatorContainerDao {
	private static final Log log=LogConfig.getLog(OperatorContainerDAOImpl.class);//日志对象
	//判断操作员容器是否被使用
	private boolean isUsed(int containerNo,Connection conn) throws FLException{
		// Returns true at the first of six tables, three live and three history, that holds a row
		// with this container number; false only if none does. The number is concatenated into the
		// SQL, which works here because it is an int.
		Statement stmt=null;
		ResultSet rs=null;
		try{
			String sql="select operator_container_no from TAB_OPERATOR_ROLE where operator_container_no="+containerNo;
			stmt=conn.createStatement();
			rs=stmt.executeQuery(sql);
			if(rs.next()){//被操作员控制策略中引用
				return true;
			}
			// One Statement serves all six queries. Each new executeQuery takes the place of the
			// previous result set in rs, so only the last one reaches freeResource.
			rs=stmt.executeQuery("select operator_container_no from TAB_OPERATOR_ROLEGROUP where operator_container_no="+containerNo);
			if(rs.next()){//被操作员角色组控制策略中引用
				return true;
			}
			rs=stmt.executeQuery("select operator_container_no from TAB_OPOBJECT_OPERATOR where operator_container_no="+containerNo);
			if(rs.next()){//被操作对象操作员关联表引用
				return true;
			}
			rs=stmt.executeQuery("select operator_container_no from TAB_OPERATOR_ROLE_HIS where operator_container_no="+containerNo);
			if(rs.next()){//被操作员控制策略历史表引用
				return true;
			}
			rs=stmt.executeQuery("select operator_container_no from TAB_OPERATOR_ROLEGROUP_HIS where operator_container_no="+containerNo);
			if(rs.next()){//被操作员角色组控制策略历史表引用
				return true;
			}
			rs=stmt.executeQuery("select operator_container_no from TAB_OPOBJECT_OPERATOR_HIS where operator_container_no="+containerNo);
			if(rs.next()){//被操作对象操作员关联历史表引用
				return true;
			}
			else
				return false;
		}
		catch(Exception ex){
			// Any failure in the six lookups is reported as this SysException, and delete then
			// stops before its own statement runs.
			throw new SysException("判断操作员容器是否被使用，数据库异常");
		}
		finally{
			DBUtil.freeResource(stmt, rs);
		}
	}
	//通过No加载对象
	public OperatorContainer loadByNo(int containerNo,Connection conn)throws FLException{
		// Returns the registration with the given number, or null when no row matches. A container
		// whose type_no has no match in TABF_OPERATOR_TYPE is also not found, because the join
		// drops it.
		Statement stmt=null;
		ResultSet rs=null;
		try{
			stmt=conn.createStatement();
			rs=stmt.executeQuery("select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction,a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name,b.type_no,b.type_name from TAB_OPERATOR_CONTAINER a,TABF_OPERATOR_TYPE b " +
					"where a.container_no="+containerNo+" and a.type_no=b.type_no");
			// Only the first row is read; container_no is expected to identify one row.
			if(!rs.next())
				return null;
			OperatorType operatorType=new OperatorType();
			operatorType.setNo(rs.getInt("type_no"));
			operatorType.setName(rs.getString("type_name"));
			// Turns the stored integer back into the enum; insert and update store it with toInt.
			EnumAuthPassDirection authPassDirection=EnumAuthPassDirection.valueOf(rs.getInt("auth_pass_direction"));
			String limitCondition=rs.getString("limit_condition");
			//将''转换成'
			if(limitCondition!=null&&limitCondition.length()>0&&limitCondition.indexOf("''")!=-1){
				// Collapses doubled single quotes, e.g. "name=''A''" becomes "name='A'". Insert
				// and update store each quote doubled, so the loaded text is the one given.
				limitCondition=limitCondition.replaceAll("''", "'");
			}				
			OperatorContainer operatorContainer=new OperatorContainer();
			operatorContainer.setNo(rs.getInt("container_no"));
			operatorContainer.setName(rs.getString("container_name"));
			operatorContainer.setOperatorType(operatorType);
			// The table name is always uppercased on read, matching how insert and update store
			// it. A null table_name throws here, and the catch below turns that into a
			// SysException.
			operatorContainer.setTableName(rs.getString("table_name").toUpperCase());
			operatorContainer.setIdColName(rs.getString("id_col_name"));
			operatorContainer.setNameColName(rs.getString("name_col_name"));
			operatorContainer.setPidColName(rs.getString("pid_col_name"));
			operatorContainer.setDomainColName(rs.getString("domain_col_name"));
			operatorContainer.setLimitCondition(limitCondition);
			operatorContainer.setAuthPassDirection(authPassDirection);
			operatorContainer.setEffDateColName(rs.getString("eff_date_col_name"));
			operatorContainer.setIneffDateColName(rs.getString("ineff_date_col_name"));
			operatorContainer.setUpdateDateColName(rs.getString("update_date_col_name"));
			return operatorContainer;
		}
		catch(Exception ex){
			// Any failure in the query or in mapping, including a bad auth_pass_direction value,
			// reaches the caller as a SysException that wraps the cause.
			throw new SysException("加载操作员容器注册信息,数据库异常",ex);
		}
		finally{
			DBUtil.freeResource(stmt, rs);
		}
	}
	//通过name加载对象
	public OperatorContainer loadByName(String name,Connection conn)throws FLException{
		PreparedStatement stmt=null;
		ResultSet rs=null;
		try{
			// Same columns and join as loadByNo, but the name is bound as a parameter instead of
			// concatenated. Insert and update use this method for their duplicate-name checks.
			stmt=conn.prepareStatement("select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction,a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name,b.type_no,b.type_name from TAB_OPERATOR_CONTAINER a,TABF_OPERATOR_TYPE b " +
					"where a.container_name=? and a.type_no=b.type_no");
			stmt.setString(1, name);
			rs=stmt.executeQuery();
			if(!rs.next())
				return null;
			OperatorType operatorType=new OperatorType();
			operatorType.setNo(rs.getInt("type_no"));
			operatorType.setName(rs.getString("type_name"));
			EnumAuthPassDirection authPassDirection=EnumAuthPassDirection.valueOf(rs.getInt("auth_pass_direction"));
			String limitCondition=rs.getString("limit_condition");
			//将''转换成'
			if(limitCondition!=null&&limitCondition.length()>0&&limitCondition.indexOf("''")!=-1){
				// For example, stored "dept=''A''" is returned as "dept='A'".
				limitCondition=limitCondition.replaceAll("''", "'");
			}				
			OperatorContainer operatorContainer=new OperatorContainer();
			operatorContainer.setNo(rs.getInt("container_no"));
			operatorContainer.setName(rs.getString("container_name"));
			operatorContainer.setOperatorType(operatorType);
			operatorContainer.setTableName(rs.getString("table_name").toUpperCase());
			operatorContainer.setIdColName(rs.getString("id_col_name"));
			operatorContainer.setNameColName(rs.getString("name_col_name"));
			operatorContainer.setPidColName(rs.getString("pid_col_name"));
			operatorContainer.setDomainColName(rs.getString("domain_col_name"));
			operatorContainer.setLimitCondition(limitCondition);
			operatorContainer.setAuthPassDirection(authPassDirection);
			operatorContainer.setEffDateColName(rs.getString("eff_date_col_name"));
			operatorContainer.setIneffDateColName(rs.getString("ineff_date_col_name"));
			operatorContainer.setUpdateDateColName(rs.getString("update_date_col_name"));
			return operatorContainer;
		}
		catch(Exception ex){
			throw new SysException("加载操作员容器注册信息,数据库异常",ex);
		}
		finally{
			DBUtil.freeResource(stmt, rs);
		}
	}
	//新建
	public void insert(OperatorContainer operatorContainer,Connection conn)throws FLException{
		PreparedStatement pstmt=null;
		Statement stmt=null;
		ResultSet rs=null;
		try{
			// Checks run in a fixed order, and the first failure throws an AppException: unique
			// name, table exists, id column, name column, then each optional column that is
			// non-empty. Nothing is written until all of them pass.
			if((loadByName(operatorContainer.getName(),conn))!=null)
				throw new AppException("操作员容器名称重复，新建操作失败");
			// Both the table check and the column checks use the name exactly as given, while the
			// name stored below is uppercased.
			if(!ExistCheck.isTableExist(operatorContainer.getTableName(), conn))
				throw new AppException(operatorContainer.getTableName()+"表不存在，请重新输入");
			if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getIdColName(), conn))
				throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getIdColName()+"字段，请重新输入");
			if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getNameColName(), conn))
				throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getNameColName()+"字段，请重新输入");
			// An empty or null optional column skips the existence check and is stored as an empty
			// string, never as SQL NULL. The same rule applies to pid, the three date columns and
			// the limit condition.
			String domainColName=operatorContainer.getDomainColName();
			if(domainColName!=null&&domainColName.length()>0){
				if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getDomainColName(), conn))
					throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getDomainColName()+"字段，请重新输入");
			}
			else
				domainColName="";
			String pidColName=operatorContainer.getPidColName();
			if(pidColName!=null&&pidColName.length()>0){
				if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getPidColName(), conn))
					throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getPidColName()+"字段，请重新输入");
			}
			else
				pidColName="";
			String effDateColName=operatorContainer.getEffDateColName();
			if(effDateColName!=null&&effDateColName.length()>0){
				if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getEffDateColName(), conn))
					throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getEffDateColName()+"字段，请重新输入");
			}
			else
				effDateColName="";
			String ineffDateColName=operatorContainer.getIneffDateColName();
			if(ineffDateColName!=null&&ineffDateColName.length()>0){
				if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getIneffDateColName(), conn))
					throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getIneffDateColName()+"字段，请重新输入");
			}
			else
				ineffDateColName="";
			String updateDateColName=operatorContainer.getUpdateDateColName();
			if(updateDateColName!=null&&updateDateColName.length()>0){
				if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getUpdateDateColName(), conn))
					throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getUpdateDateColName()+"字段，请重新输入");
			}
			else
				updateDateColName="";
			String limitCondition=operatorContainer.getLimitCondition();
			if(limitCondition==null||limitCondition.length()==0)
				limitCondition="";
			pstmt=conn.prepareStatement("insert into TAB_OPERATOR_CONTAINER (type_no,container_name,table_name,id_col_name,name_col_name,pid_col_name, domain_col_name,limit_condition,auth_pass_direction,eff_date_col_name,ineff_date_col_name,update_date_col_name) " +
					" values(?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt.setInt(1, operatorContainer.getOperatorType().getNo());
			pstmt.setString(2, operatorContainer.getName());
			pstmt.setString(3, operatorContainer.getTableName().toUpperCase());
			pstmt.setString(4, operatorContainer.getIdColName());
			pstmt.setString(5, operatorContainer.getNameColName());
			pstmt.setString(6, pidColName);
			pstmt.setString(7, domainColName);
			// Each single quote is doubled before it is stored, so "dept='A'" is written as
			// "dept=''A''". The readers collapse the pairs back.
			pstmt.setString(8, limitCondition.replaceAll("'", "''"));
			// getOperatorType and getAuthPassDirection must be non-null; a null throws
			// NullPointerException, which the second catch wraps as a SysException.
			pstmt.setInt(9, operatorContainer.getAuthPassDirection().toInt());
			pstmt.setString(10, effDateColName);
			pstmt.setString(11, ineffDateColName);
			pstmt.setString(12, updateDateColName);
			pstmt.executeUpdate();
			stmt=conn.createStatement();
			int containerNo=0;
			// LAST_INSERT_ID is MySQL's per-connection value for the last auto-increment key. It
			// has to run on the same connection right after the insert, before any other insert on
			// it, or it returns another row's key.
			rs = stmt.executeQuery("SELECT LAST_INSERT_ID()");
			//获取自增生成的编号
			if (rs.next()) {			
				// If the query returns no row, containerNo stays 0 and the object is given number
				// 0.
				containerNo = rs.getInt(1);
			}
			
			operatorContainer.setNo(containerNo);
		}
		catch(FLException ex){
			throw ex;
		}
		catch(Exception ex){
			throw new SysException("新建操作员容器注册信息,数据库异常",ex);
		}
		finally{
			DBUtil.freeStatement(pstmt);
			DBUtil.freeStatement(stmt);
		}
	}
	//修改
	public void update(OperatorContainer operatorContainer,Connection conn)throws FLException{
		PreparedStatement stmt=null;
		try{
			// A row with the same name passes only when it is the row being updated. Renaming a
			// container to its own current name is therefore allowed, but taking another
			// container's name is not.
			OperatorContainer tmp=loadByName(operatorContainer.getName(),conn);
			if(tmp!=null&&tmp.getNo()!=operatorContainer.getNo())
				throw new AppException("操作员容器名称重复，修改操作失败");
			// The table and column checks repeat insert's, in the same order and with the same
			// empty-to-"" rule, so an update is held to the same rules as a new registration.
			if(!ExistCheck.isTableExist(operatorContainer.getTableName(), conn))
				throw new AppException(operatorContainer.getTableName()+"表不存在，请重新输入");
			if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getIdColName(), conn))
				throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getIdColName()+"字段，请重新输入");
			if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getNameColName(), conn))
				throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getNameColName()+"字段，请重新输入");
			String domainColName=operatorContainer.getDomainColName();
			if(domainColName!=null&&domainColName.length()>0){
				if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getDomainColName(), conn))
					throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getDomainColName()+"字段，请重新输入");
			}
			else
				domainColName="";
			String pidColName=operatorContainer.getPidColName();
			if(pidColName!=null&&pidColName.length()>0){
				if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getPidColName(), conn))
					throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getPidColName()+"字段，请重新输入");
			}
			else
				pidColName="";
			String effDateColName=operatorContainer.getEffDateColName();
			if(effDateColName!=null&&effDateColName.length()>0){
				if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getEffDateColName(), conn))
					throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getEffDateColName()+"字段，请重新输入");
			}
			else
				effDateColName="";
			String ineffDateColName=operatorContainer.getIneffDateColName();
			if(ineffDateColName!=null&&ineffDateColName.length()>0){
				if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getIneffDateColName(), conn))
					throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getIneffDateColName()+"字段，请重新输入");
			}
			else
				ineffDateColName="";
			String updateDateColName=operatorContainer.getUpdateDateColName();
			if(updateDateColName!=null&&updateDateColName.length()>0){
				if(!ExistCheck.isColExist(operatorContainer.getTableName(), operatorContainer.getUpdateDateColName(), conn))
					throw new AppException(operatorContainer.getTableName()+"表中不存在"+operatorContainer.getUpdateDateColName()+"字段，请重新输入");
			}
			else
				updateDateColName="";
			String limitCondition=operatorContainer.getLimitCondition();
			if(limitCondition==null||limitCondition.length()==0)
				limitCondition="";
			// All twelve columns are overwritten every time, including type and name, so the
			// caller must pass a fully populated object, not only the changed fields.
			stmt=conn.prepareStatement("update TAB_OPERATOR_CONTAINER set type_no=?,container_name=?," +
					"table_name=?,id_col_name=?,name_col_name=?," +
					"pid_col_name=?,domain_col_name=?,limit_condition=?,auth_pass_direction=?," +
					"eff_date_col_name=?,ineff_date_col_name=?,update_date_col_name=?" +
							" where container_no=?");
			stmt.setInt(1, operatorContainer.getOperatorType().getNo());
			stmt.setString(2, operatorContainer.getName());
			stmt.setString(3, operatorContainer.getTableName().toUpperCase());
			stmt.setString(4, operatorContainer.getIdColName());
			stmt.setString(5, operatorContainer.getNameColName());
			stmt.setString(6, pidColName);
			stmt.setString(7, domainColName);
			// Quotes are doubled exactly as in insert, so a condition loaded, edited and saved
			// round-trips without its quotes growing.
			stmt.setString(8, limitCondition.replaceAll("'", "''"));
			stmt.setInt(9, operatorContainer.getAuthPassDirection().toInt());
			stmt.setString(10, effDateColName);
			stmt.setString(11, ineffDateColName);
			stmt.setString(12, updateDateColName);
			// Rows are matched by container_no. If the number matches no row, executeUpdate
			// changes nothing and no error is raised.
			stmt.setInt(13, operatorContainer.getNo());
			stmt.executeUpdate();
		}
		catch(FLException ex){
			throw ex;
		}
		catch(Exception ex){
			ex.printStackTrace();
			throw new SysException("更新操作员容器注册信息,数据库异常",ex);
		}
		finally{
			DBUtil.freeStatement(stmt);
		}
	}
	//删除
	public void delete(int containerNo,Connection conn)throws FLException{
		Statement stmt=null;
		try{
			// The reference check runs before the delete, on the same connection, so a referenced
			// container is refused with an AppException and its row is left in place.
			boolean isUsed=isUsed(containerNo,conn);
			if(isUsed)
				throw new AppException("操作员容器已被使用，不能删除");
			stmt=conn.createStatement();
			// Deleting a number that does not exist is not an error; executeUpdate simply affects
			// no rows.
			stmt.executeUpdate("delete from TAB_OPERATOR_CONTAINER where container_no="+containerNo);
		}
		catch(FLException ex){
			throw ex;
		}
		catch(Exception ex){
			// Only non-FLException failures are printed and wrapped; the AppException from the
			// reference check reaches the caller as thrown.
			ex.printStackTrace();
			throw new SysException("删除操作员容器注册信息,数据库异常",ex);
		}
		finally{
			DBUtil.freeStatement(stmt);
		}
	}
	//查询所有对象
	public OperatorContainer[] queryAll(Connection conn) throws FLException{
		Statement stmt=null;
		ResultSet rs=null;
		List curList=null;
		try{
			stmt=conn.createStatement();
			// Reads every registration with the same inner join as the loaders, so a container
			// whose type is missing from TABF_OPERATOR_TYPE does not appear. No ORDER BY is given,
			// so the order is whatever the database returns.
			rs=stmt.executeQuery("select a.container_no,a.container_name,a.table_name,a.id_col_name,a.name_col_name,a.pid_col_name,a.domain_col_name,a.limit_condition,a.auth_pass_direction,a.eff_date_col_name,a.ineff_date_col_name,a.update_date_col_name,b.type_no,b.type_name from TAB_OPERATOR_CONTAINER a,TABF_OPERATOR_TYPE b " +
					"where a.type_no=b.type_no");
			// Each row is mapped as in loadByNo: uppercased table name, collapsed quotes, enum
			// from the stored integer.
			curList=new ArrayList();
			while(rs.next()){
				OperatorType operatorType=new OperatorType();
				operatorType.setNo(rs.getInt("type_no"));
				operatorType.setName(rs.getString("type_name"));
				EnumAuthPassDirection authPassDirection=EnumAuthPassDirection.valueOf(rs.getInt("auth_pass_direction"));
				String limitCondition=rs.getString("limit_condition");
				//将''转换成'
				if(limitCondition!=null&&limitCondition.length()>0&&limitCondition.indexOf("''")!=-1){
					limitCondition=limitCondition.replaceAll("''", "'");
				}				
				OperatorContainer operatorContainer=new OperatorContainer();
				operatorContainer.setNo(rs.getInt("container_no"));
				operatorContainer.setName(rs.getString("container_name"));
				operatorContainer.setOperatorType(operatorType);
				operatorContainer.setTableName(rs.getString("table_name").toUpperCase());
				operatorContainer.setIdColName(rs.getString("id_col_name"));
				operatorContainer.setNameColName(rs.getString("name_col_name"));
				operatorContainer.setPidColName(rs.getString("pid_col_name"));
				operatorContainer.setDomainColName(rs.getString("domain_col_name"));
				operatorContainer.setLimitCondition(limitCondition);
				operatorContainer.setAuthPassDirection(authPassDirection);
				operatorContainer.setEffDateColName(rs.getString("eff_date_col_name"));
				operatorContainer.setIneffDateColName(rs.getString("ineff_date_col_name"));
				operatorContainer.setUpdateDateColName(rs.getString("update_date_col_name"));
				curList.add(operatorContainer);
			}
		}
		catch(Exception ex){
			throw new SysException("查询操作员容器注册信息,数据库异常",ex);
		}
		finally{
			DBUtil.freeResource(stmt, rs);
		}
		// Returns an empty array, not null, when there are no rows. curList is always set here,
		// because any failure before this point throws instead.
		return (OperatorContainer[])curList.toArray(new OperatorContainer[0]);		
	}
}
