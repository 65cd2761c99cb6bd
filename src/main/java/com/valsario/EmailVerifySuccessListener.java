package com.valsario;

import h.b.a.n_2;

class EmailVerifySuccessListener implements n_2.b<String>{

    final EmailVerifyRequest owner;

    EmailVerifySuccessListener(EmailVerifyRequest owner){
        this.owner=owner;
    }
    @Override
    public  void  a(String response) {
        // Dismissed before onResponse, which may start another screen.
        if (owner.showDialog) {
            owner.verifyEmail.dismissProgress();
        }
        owner.verifyEmail.callback.onResponse(response, owner.requestCode);
    }
}
