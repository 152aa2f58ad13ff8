/*
 * Walks one caller's session from start to finish. It takes the SecurityConfigurationFactory and a
 * pooled connection, then turns off autocommit so every write below lands in one transaction. It
 * registers an operator type and a role through the factory's managers, reads both back, commits,
 * and prints what was read. The reads see the uncommitted rows because they run on that same
 * connection. The finally block hands the connection back to ConnectionPoolManager whether or not
 * a step threw.
 */
import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.sysmanage.security.config.SecurityConfigurationFactory;
import com.cyveno.sysmanage.security.om.OperatorType;
import com.cyveno.sysmanage.security.om.RolePrincipal;

import java.sql.Connection;

/**
 * A caller's part: get the factory, take a connection, register an operator type, create a role
 * under a product, read both back through the managers and commit.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        SecurityConfigurationFactory factory = SecurityConfigurationFactory.getFactory();
        int operatorNo = 1;
        int productNo = 8;
        int domainNo = 1;
        // Keeps the clock's last five digits so repeated runs get fresh names; a reading ending in
        // 00042 gives suffix "42", because leading zeros drop.
        String suffix = String.valueOf(System.currentTimeMillis() % 100000);

        Connection conn = ConnectionPoolManager.getInstance().getConnection();
        try {
            conn.setAutoCommit(false);

            OperatorType type = new OperatorType();
            type.setName("员工" + suffix);
            factory.getOperatorTypeManager().registerOperatorType(operatorNo, type, conn);
            OperatorType typeRead = factory.getOperatorTypeManager().loadByName(type.getName(), conn);

            RolePrincipal role = new RolePrincipal();
            role.setName("管理员" + suffix);
            role.setProductNo(productNo);
            role.setDomainNo(domainNo);
            // With productNo 8 this parent is -8.
            role.setParentRoleNo(-productNo); // the product's abstract role
            factory.getRoleManager().addRole(operatorNo, role, conn);
            RolePrincipal[] roles = factory.getRoleManager().getDomainProductRole(domainNo, productNo, conn);

            conn.commit();

            System.out.println("operator type " + typeRead.getNo() + ": " + typeRead.getName());
            for (RolePrincipal r : roles) {
                System.out.println("role " + r.getNo() + " in product " + r.getProductNo() + ": " + r.getName() + " (full_no " + r.getFullNo() + ")");
            }
        } finally {
            ConnectionPoolManager.getInstance().freeConnection(conn);
        }
    }
}
