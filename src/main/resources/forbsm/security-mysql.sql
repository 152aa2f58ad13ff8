-- Schema for the MySQL/MariaDB DAOs of com.cyveno.sysmanage.security (spi/impl/dao/impl/mysql),
-- the org model operators and the bsm_log business log.
-- Run it against a database chosen by the caller: mysql -uroot DBNAME < security-mysql.sql
-- It drops and re-creates every object, so it can be run again.
-- Table names are case-sensitive on Linux: they are spelled exactly as the code spells them.

-- ---------------------------------------------------------------------------------------------
-- Drops: the view first, then the tables holding foreign keys, then the rest.
-- ---------------------------------------------------------------------------------------------
DROP VIEW IF EXISTS view_org_info;

DROP TABLE IF EXISTS TAB_OPERATOR_CONTAINER;
DROP TABLE IF EXISTS TAB_OPOBJECT_CONTAINER;

DROP TABLE IF EXISTS TABF_OPERATOR_TYPE;
DROP TABLE IF EXISTS TABF_OPOBJECT_TYPE;
DROP TABLE IF EXISTS TAB_OPOBJECT_AUTH;
DROP TABLE IF EXISTS TAB_ROLE;
DROP TABLE IF EXISTS TAB_ROLE_MUTEX;
DROP TABLE IF EXISTS TAB_ROLEGROUP;
DROP TABLE IF EXISTS TAB_ROLEGROUP_ASSIGN;
DROP TABLE IF EXISTS TAB_OPERATOR_ROLE;
DROP TABLE IF EXISTS TAB_OPERATOR_ROLE_HIS;
DROP TABLE IF EXISTS TAB_OPERATOR_ROLEGROUP;
DROP TABLE IF EXISTS TAB_OPERATOR_ROLEGROUP_HIS;
DROP TABLE IF EXISTS TAB_OPOBJECT_ROLE;
DROP TABLE IF EXISTS TAB_OPOBJECT_ROLE_HIS;
DROP TABLE IF EXISTS TAB_OPOBJECT_OPERATOR;
DROP TABLE IF EXISTS TAB_OPOBJECT_OPERATOR_HIS;
DROP TABLE IF EXISTS TAB_MENU;
DROP TABLE IF EXISTS TABF_MENU_NO;
DROP TABLE IF EXISTS TAB_MENU_URL;
DROP TABLE IF EXISTS TAB_PRODUCT;
DROP TABLE IF EXISTS TAB_PRODUCT_LOCATION;
DROP TABLE IF EXISTS TAB_PRODUCT_ORDER;
DROP TABLE IF EXISTS TAB_DOMAIN;
DROP TABLE IF EXISTS TAB_EMPLOYEE_ACCOUNT;
DROP TABLE IF EXISTS TAB_MEMBER_ACCOUNT;
DROP TABLE IF EXISTS tab_org;
DROP TABLE IF EXISTS view_orgemp_list_1;
DROP TABLE IF EXISTS bsm_log;

-- ---------------------------------------------------------------------------------------------
-- Operator types and operation-object types with their auth values
-- ---------------------------------------------------------------------------------------------

-- Operator types; type_no is drawn with LAST_INSERT_ID().
CREATE TABLE TABF_OPERATOR_TYPE (
    type_no   INT          NOT NULL AUTO_INCREMENT,
    type_name VARCHAR(200),
    type_id   VARCHAR(64),
    PRIMARY KEY (type_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Operation-object types; type_no is drawn with LAST_INSERT_ID().
CREATE TABLE TABF_OPOBJECT_TYPE (
    type_no   INT          NOT NULL AUTO_INCREMENT,
    type_name VARCHAR(200),
    PRIMARY KEY (type_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Auth values (actions) defined for an operation-object type.
CREATE TABLE TAB_OPOBJECT_AUTH (
    type_no   INT          NOT NULL,
    auth      INT          NOT NULL,
    auth_name VARCHAR(200),
    PRIMARY KEY (type_no, auth)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Containers: registrations of the tables that hold operators and operation objects
-- ---------------------------------------------------------------------------------------------

-- Operator containers; container_no is drawn with LAST_INSERT_ID(). The foreign key on type_no
-- is what refuses the delete of an operator type still in use (OperatorTypeDAOImpl.delete).
CREATE TABLE TAB_OPERATOR_CONTAINER (
    container_no         INT           NOT NULL AUTO_INCREMENT,
    type_no              INT,
    container_name       VARCHAR(200),
    table_name           VARCHAR(128),
    id_col_name          VARCHAR(128),
    name_col_name        VARCHAR(128),
    pid_col_name         VARCHAR(128),
    domain_col_name      VARCHAR(128),
    limit_condition      VARCHAR(2000),
    auth_pass_direction  INT,
    eff_date_col_name    VARCHAR(128),
    ineff_date_col_name  VARCHAR(128),
    update_date_col_name VARCHAR(128),
    PRIMARY KEY (container_no),
    CONSTRAINT FK_OPERATOR_CONTAINER_TYPE FOREIGN KEY (type_no) REFERENCES TABF_OPERATOR_TYPE (type_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Operation-object containers; container_no is drawn with LAST_INSERT_ID(). The foreign key on
-- type_no is what refuses the delete of an operation-object type still in use
-- (OpObjectTypeDAOImpl.deleteOpObjectType).
CREATE TABLE TAB_OPOBJECT_CONTAINER (
    container_no         INT           NOT NULL AUTO_INCREMENT,
    type_no              INT,
    container_name       VARCHAR(200),
    table_name           VARCHAR(128),
    id_col_name          VARCHAR(128),
    name_col_name        VARCHAR(128),
    pid_col_name         VARCHAR(128),
    domain_col_name      VARCHAR(128),
    limit_condition      VARCHAR(2000),
    auth_pass_direction  INT,
    product_no           INT,
    eff_date_col_name    VARCHAR(128),
    ineff_date_col_name  VARCHAR(128),
    update_date_col_name VARCHAR(128),
    PRIMARY KEY (container_no),
    CONSTRAINT FK_OPOBJECT_CONTAINER_TYPE FOREIGN KEY (type_no) REFERENCES TABF_OPOBJECT_TYPE (type_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Roles and role groups
-- ---------------------------------------------------------------------------------------------

-- Roles; role_no is drawn with LAST_INSERT_ID() unless the caller gives one. full_no is the
-- dotted path of role numbers.
CREATE TABLE TAB_ROLE (
    role_no        INT           NOT NULL AUTO_INCREMENT,
    role_name      VARCHAR(200),
    domain_no      INT,
    product_no     INT,
    parent_role_no INT,
    base           INT,
    full_no        VARCHAR(1000),
    PRIMARY KEY (role_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Mutually exclusive role pairs with their validity period (a pair may recur over time).
CREATE TABLE TAB_ROLE_MUTEX (
    role_no_1  INT,
    role_no_2  INT,
    eff_date   DATETIME,
    ineff_date DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Role groups; role_group_no is drawn with LAST_INSERT_ID().
CREATE TABLE TAB_ROLEGROUP (
    role_group_no   INT          NOT NULL AUTO_INCREMENT,
    role_group_name VARCHAR(200),
    domain_no       INT,
    PRIMARY KEY (role_group_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Roles assigned to a role group.
CREATE TABLE TAB_ROLEGROUP_ASSIGN (
    role_group_no INT NOT NULL,
    role_no       INT NOT NULL,
    PRIMARY KEY (role_group_no, role_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Grants. Negative numbers are stored on purpose (e.g. -domain_no for "all operators",
-- -product_no for "all objects of a product", negative auth for a denial), so no foreign keys.
-- ---------------------------------------------------------------------------------------------

-- Operator-role grants; seq_no is drawn with LAST_INSERT_ID().
CREATE TABLE TAB_OPERATOR_ROLE (
    seq_no                INT         NOT NULL AUTO_INCREMENT,
    role_no               INT,
    operator_container_no INT,
    operator_no           INT,
    product_no            INT,
    domain_no             INT,
    audit_flag            INT,
    auth_person           VARCHAR(64),
    auth_date             DATETIME,
    audit_person          VARCHAR(64),
    audit_date            DATETIME,
    eff_date              DATETIME,
    ineff_date            DATETIME,
    update_date           DATETIME,
    PRIMARY KEY (seq_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- History of TAB_OPERATOR_ROLE: rows copied with their seq_no, same columns in the same order.
CREATE TABLE TAB_OPERATOR_ROLE_HIS AS SELECT * FROM TAB_OPERATOR_ROLE WHERE 1=0;

-- Operator-role-group grants; seq_no is drawn with LAST_INSERT_ID().
CREATE TABLE TAB_OPERATOR_ROLEGROUP (
    seq_no                INT         NOT NULL AUTO_INCREMENT,
    role_group_no         INT,
    operator_container_no INT,
    operator_no           INT,
    domain_no             INT,
    audit_flag            INT,
    auth_person           VARCHAR(64),
    auth_date             DATETIME,
    audit_person          VARCHAR(64),
    audit_date            DATETIME,
    eff_date              DATETIME,
    ineff_date            DATETIME,
    update_date           DATETIME,
    PRIMARY KEY (seq_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- History of TAB_OPERATOR_ROLEGROUP: rows copied with their seq_no, same columns in the same order.
CREATE TABLE TAB_OPERATOR_ROLEGROUP_HIS AS SELECT * FROM TAB_OPERATOR_ROLEGROUP WHERE 1=0;

-- Role permissions on operation objects; seq_no is drawn with LAST_INSERT_ID().
CREATE TABLE TAB_OPOBJECT_ROLE (
    seq_no                INT         NOT NULL AUTO_INCREMENT,
    opobject_container_no INT,
    opobject_no           INT,
    role_no               INT,
    auth                  INT,
    product_no            INT,
    domain_no             INT,
    audit_flag            INT,
    auth_person           VARCHAR(64),
    auth_date             DATETIME,
    audit_person          VARCHAR(64),
    audit_date            DATETIME,
    update_date           DATETIME,
    PRIMARY KEY (seq_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- History of TAB_OPOBJECT_ROLE: rows copied with their seq_no, same columns in the same order.
CREATE TABLE TAB_OPOBJECT_ROLE_HIS AS SELECT * FROM TAB_OPOBJECT_ROLE WHERE 1=0;

-- Operator permissions on operation objects; seq_no is drawn with LAST_INSERT_ID().
CREATE TABLE TAB_OPOBJECT_OPERATOR (
    seq_no                INT         NOT NULL AUTO_INCREMENT,
    opobject_container_no INT,
    opobject_no           INT,
    operator_container_no INT,
    operator_no           INT,
    auth                  INT,
    product_no            INT,
    domain_no             INT,
    audit_flag            INT,
    auth_person           VARCHAR(64),
    auth_date             DATETIME,
    audit_person          VARCHAR(64),
    audit_date            DATETIME,
    eff_date              DATETIME,
    ineff_date            DATETIME,
    update_date           DATETIME,
    PRIMARY KEY (seq_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- History of TAB_OPOBJECT_OPERATOR: rows copied with their seq_no, same columns in the same order.
CREATE TABLE TAB_OPOBJECT_OPERATOR_HIS AS SELECT * FROM TAB_OPOBJECT_OPERATOR WHERE 1=0;

-- ---------------------------------------------------------------------------------------------
-- Menus
-- ---------------------------------------------------------------------------------------------

-- Menus. One menu_no can have several rows over time (a menu made effective again is added
-- anew), so menu_no is not a key here.
CREATE TABLE TAB_MENU (
    menu_no            INT,
    menu_name          VARCHAR(200),
    product_no         INT,
    type               INT,
    class              INT,
    parent_menu_no     INT,
    is_product         CHAR(1),
    url                VARCHAR(500),
    related_product_no INT,
    img_url            VARCHAR(500),
    show_order         INT,
    show_location      INT,
    full_no            VARCHAR(1000),
    eff_date           DATETIME,
    ineff_date         DATETIME,
    `key`              VARCHAR(100),
    update_date        DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Number source for menu_no: an empty row is inserted and LAST_INSERT_ID() read back.
CREATE TABLE TABF_MENU_NO (
    menu_no INT NOT NULL AUTO_INCREMENT,
    PRIMARY KEY (menu_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Filter URLs of a menu.
CREATE TABLE TAB_MENU_URL (
    menu_no INT,
    url     VARCHAR(500)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Products, their locations and the domains' orders
-- ---------------------------------------------------------------------------------------------

-- Products; product_no is given by the caller, or drawn by AUTO_INCREMENT when it gives 0.
CREATE TABLE TAB_PRODUCT (
    product_no   INT         NOT NULL AUTO_INCREMENT,
    product_name VARCHAR(200),
    product_type VARCHAR(50),
    PRIMARY KEY (product_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Deployment locations of a product (version, url, validity).
CREATE TABLE TAB_PRODUCT_LOCATION (
    location_no INT          NOT NULL AUTO_INCREMENT,
    product_no  INT,
    version     VARCHAR(50),
    url         VARCHAR(500),
    eff_date    DATETIME,
    ineff_date  DATETIME,
    PRIMARY KEY (location_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Products ordered by a domain.
CREATE TABLE TAB_PRODUCT_ORDER (
    domain_no         INT,
    product_no        INT,
    product_name_show VARCHAR(200),
    location_no       INT,
    show_location     INT,
    img_url           VARCHAR(500),
    logo_url          VARCHAR(500),
    pay_time          DATETIME,
    of_scheme_id      INT,
    ffee_scheme_id    INT,
    ufee_scheme_id    INT,
    eff_date          DATETIME,
    ineff_date        DATETIME,
    remark            VARCHAR(1000),
    capacity          VARCHAR(50),
    user_number       VARCHAR(50),
    capacity_used     VARCHAR(50),
    user_number_used  VARCHAR(50)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Domains.
CREATE TABLE TAB_DOMAIN (
    domain_no INT NOT NULL,
    PRIMARY KEY (domain_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Org model: accounts, orgs and org membership
-- ---------------------------------------------------------------------------------------------

-- Employee accounts (EmpOperator, com.cyveno.hrms.user.Employee).
CREATE TABLE TAB_EMPLOYEE_ACCOUNT (
    emp_no      INT          NOT NULL,
    emp_name    VARCHAR(200),
    emp_acct    VARCHAR(64),
    domain_no   INT,
    status      CHAR(1),
    delete_time DATETIME,
    PRIMARY KEY (emp_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Member accounts (MemberOperator).
CREATE TABLE TAB_MEMBER_ACCOUNT (
    emp_no      INT          NOT NULL,
    emp_name    VARCHAR(200),
    domain_no   INT,
    status      CHAR(1),
    delete_time DATETIME,
    PRIMARY KEY (emp_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Orgs (OrgOperator); pid is the parent org, dim_no the org dimension.
CREATE TABLE tab_org (
    org_no    INT          NOT NULL,
    org_name  VARCHAR(200),
    domain_no INT,
    pid       INT,
    dim_no    INT,
    PRIMARY KEY (org_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Org tree as OrgOperator reads it.
CREATE VIEW view_org_info AS
    SELECT org_no, org_name, domain_no, pid, dim_no FROM tab_org;

-- Employees of each org (OrgOperator). A plain table: no other table holds org membership.
CREATE TABLE view_orgemp_list_1 (
    emp_no    INT,
    org_no    INT,
    domain_no INT,
    dim_no    INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------------------------
-- Business log (com.cyveno.log.BizLog)
-- ---------------------------------------------------------------------------------------------

-- One row per logged business operation; succ is 'T' on success.
CREATE TABLE bsm_log (
    operator_id VARCHAR(64),
    product_no  VARCHAR(64),
    target_id   VARCHAR(200),
    description VARCHAR(2000),
    log_time    DATETIME,
    succ        CHAR(1)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
